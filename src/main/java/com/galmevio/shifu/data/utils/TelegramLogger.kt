/*
 * Delivers log text to a Telegram bot through a separate Retrofit client. The logging interceptor
 * is meant for the shared OkHttp client of ApiFactory.
 */
package com.galmevio.shifu.data.utils

import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.view.utils.constants.Constants
import com.google.gson.JsonElement
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Sends log lines to the Telegram chat of the settings (mainSettings.telegramLog). forceLog always
 * sends; the HTTP interceptor sends a line per request when this instance is set to log.
 */
class TelegramLogger(private val preferences: IPreferencesManager, private val constants: Constants) {

    /**
     * A form-encoded sendMessage call, with the bot token placed in the path.
     */
    interface TelegramApi {
        @FormUrlEncoded
        @POST("bot{token}/sendMessage")
        fun sendMessage(@Path("token") token: String, @Field("chat_id") chatId: String, @Field("text") text: String): Single<JsonElement>
    }

    /**
     * Built on first use, and it sends its requests on the io scheduler. It gets no client
     * carrying loggingInterceptor, so messages sent to Telegram are not themselves logged, which
     * prevents a loop. Under the backend property its address becomes the backend's "telegram"
     * path.
     */
    private val api: TelegramApi by lazy {
        Retrofit.Builder()
                .baseUrl(UrlUtil.baseUrl("telegram", "https://api.telegram.org/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(TelegramApi::class.java)
    }

    val loggingInterceptor: Interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        // Only an explicit true enables logging; an unset (null) or false value skips it.
        if (preferences.telegramLogFromInstance == true) {
            forceLog("${chain.request().method()} ${chain.request().url()} -> ${response.code()}")
        }
        response
    }

    fun forceLog(text: String) {
        // Returns without sending when the settings, the telegramLog entry, its token or its chat
        // id is null.
        val chat = constants.settings?.mainSettings?.telegramLog ?: return
        // Fire-and-forget: nothing holds the subscription, and a failed send only writes its
        // message to the error log.
        api.sendMessage(chat.token ?: return, chat.id ?: return, text)
                .subscribe({}, { AppLogger.logErr(it.message) })
    }
}
