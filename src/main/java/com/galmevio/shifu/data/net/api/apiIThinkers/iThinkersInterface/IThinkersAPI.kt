package com.galmevio.shifu.data.net.api.apiIThinkers.iThinkersInterface

import com.galmevio.shifu.data.net.api.apiIThinkers.pojo.AddOrderBody
import com.galmevio.shifu.data.net.api.apiIThinkers.responses.UserHistory
import com.google.gson.JsonElement
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The order server: it passes orders on to the POS and keeps the order history. */
interface IThinkersAPI {
    @GET("history/{app}/{login}")
    fun getUserHistory(@Path("app") packageName: String, @Path("login") login: String): Single<List<UserHistory>>

    @POST("orders")
    fun addOrder(@Body body: AddOrderBody): Single<JsonElement>
}
