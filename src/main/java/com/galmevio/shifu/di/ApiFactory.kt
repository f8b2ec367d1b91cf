/*
 * All APIs created here share one OkHttpClient, so every request passes through the Telegram
 * logging interceptor. create resolves the base address through UrlUtil.baseUrl, which lets the
 * backend setting redirect each service. The main-thread factory is registered first: Retrofit
 * asks it first, and it hands the return type on to the RxJava factory behind it and then moves
 * the result to the main thread.
 */
package com.galmevio.shifu.di

import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.data.utils.UrlUtil
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Builds the Retrofit clients of the remote APIs at the address of the backend setting. Requests
 * run on the io scheduler and results arrive on the main thread.
 */
class ApiFactory(telegramLogger: TelegramLogger) {
    /**
     * One client for every API means one connection pool and one interceptor chain.
     */
    private val client = OkHttpClient.Builder().addInterceptor(telegramLogger.loggingInterceptor).build()

    /**
     * Each call builds a new Retrofit instance; callers such as DataRepositoryProducer hold the
     * result lazily rather than calling this repeatedly.
     */
    fun <T> create(service: String, defaultUrl: String, type: Class<T>): T = Retrofit.Builder()
            .baseUrl(UrlUtil.baseUrl(service, defaultUrl))
            .client(client)
            .addCallAdapterFactory(MainThreadCallAdapterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(type)

    private object MainThreadCallAdapterFactory : CallAdapter.Factory() {
        // nextCallAdapter skips this factory and returns the adapter of the next registered one,
        // here the RxJava factory with its io scheduler. So the request is subscribed on io and
        // then observed on the main thread.
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
            @Suppress("UNCHECKED_CAST")
            val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Any>
            return object : CallAdapter<Any, Any> {
                override fun responseType(): Type = delegate.responseType()
                // Only Single and Observable are switched to the main thread. Any other type the
                // delegate produces, such as Completable or Flowable, is returned as it is and
                // stays on its delivery thread.
                override fun adapt(call: Call<Any>): Any = when (val adapted = delegate.adapt(call)) {
                    is Single<*> -> adapted.observeOn(AndroidSchedulers.mainThread())
                    is Observable<*> -> adapted.observeOn(AndroidSchedulers.mainThread())
                    else -> adapted
                }
            }
        }
    }
}
