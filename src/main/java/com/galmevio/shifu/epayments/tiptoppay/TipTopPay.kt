/*
 * Implements TipTopPayInterface by forwarding each call to a Retrofit client of the same
 * interface, pointed at BASE_URL. The basic-auth credentials are read from the injected Constants
 * once, when the object is built. Every request passes through the interceptors in the order they
 * were added: HTTP body logging, the injected logger's interceptor, then the auth header. Both
 * public methods run their request on the io scheduler and deliver the result on the Android main
 * thread.
 */
package com.galmevio.shifu.epayments.tiptoppay

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.data.utils.UrlUtil
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.epayments.tiptoppay.entities.CheckStatusBody
import com.galmevio.shifu.epayments.tiptoppay.entities.CheckStatusResponse
import com.galmevio.shifu.epayments.tiptoppay.entities.CreateOrderBody
import com.galmevio.shifu.epayments.tiptoppay.entities.CreateOrderResponse
import com.galmevio.shifu.view.utils.constants.Constants

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class TipTopPay : TipTopPayInterface {

    /**
     * Its interceptor is added to the HTTP client below.
     */
    private val mTelegramLogger: TelegramLogger = KodeinX.kodein.instance()

    private val mConstants: Constants = KodeinX.kodein.instance<Constants>()

    /**
     * The configured publicId serves as the basic-auth username; missing configuration leaves both
     * values empty, and the header is still sent.
     */
    private val username: String = mConstants.cardPaymentSystem?.tipTopPay?.publicId ?: ""
    private val password: String = mConstants.cardPaymentSystem?.tipTopPay?.password ?: ""

    /**
     * Built once per TipTopPay instance. Because the auth interceptor is added last, the two
     * logging interceptors see each request before the Authorization header is attached.
     */
    val api: TipTopPayInterface =
            Retrofit.Builder()
                    .baseUrl(UrlUtil.baseUrl("tiptoppay", BASE_URL))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(
                            OkHttpClient.Builder()
                                    .readTimeout(60, TimeUnit.SECONDS)
                                    .writeTimeout(60, TimeUnit.SECONDS)
                                    .connectTimeout(60, TimeUnit.SECONDS)
                                    .addInterceptor(
                                            HttpLoggingInterceptor().apply {
                                                // BODY level records request and response lines,
                                                // headers and bodies.
                                                level = HttpLoggingInterceptor.Level.BODY
                                            }
                                    )
                                    .addInterceptor(mTelegramLogger.loggingInterceptor)
                                    .addInterceptor(BasicAuthInterceptor(username, password))
                                    .build()
                    )
                    .build().create(TipTopPayInterface::class.java)

    /**
     * Callers receive the created order on the main thread and need no scheduler of their own.
     */
    override fun createOrder(createOrderBody: CreateOrderBody): Single<CreateOrderResponse> {
        return api.createOrder(createOrderBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same scheduler handling as createOrder, applied to the status check.
     */
    override fun checkStatus(checkStatusBody: CheckStatusBody): Single<CheckStatusResponse> {
        return api.checkStatus(checkStatusBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        const val BASE_URL = "https://api.tiptoppay.kz/"
    }

    /**
     * Adds basic authentication to every request that passes through it.
     */
    class BasicAuthInterceptor(private val username: String, private val password: String) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // Produces "Basic " plus Base64 of "username:password"; "a" and "b" give "Basic YTpi".
            val credentials = Credentials.basic(username, password)
            // addHeader appends, so an Authorization header already on the request is kept
            // alongside this one.
            val authenticatedRequest = chain.request().newBuilder().addHeader("Authorization", credentials).build()
            return chain.proceed(authenticatedRequest)
        }
    }
}
