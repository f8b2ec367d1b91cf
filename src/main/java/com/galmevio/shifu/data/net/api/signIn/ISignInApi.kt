package com.galmevio.shifu.data.net.api.signIn

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** The phone sign-in service: sends a confirmation code by text message and checks it. */
interface ISignInApi {
    /** Body: "phone" (digits). */
    @POST("sendCode")
    fun sendCode(@Body body: Map<String, String>): Single<SignInResponse>

    /** Body: "phone" and "code"; success is false for a wrong code. */
    @POST("verify")
    fun verify(@Body body: Map<String, String>): Single<SignInResponse>

    class SignInResponse {
        var success: Boolean = false
    }

    companion object {
        const val URL = "https://auth.shifu-app.com/"
    }
}
