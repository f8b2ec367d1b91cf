/*
 * Declares the iiko POS calls as RxJava Singles. getToken must run first, because each of the
 * other three calls carries the token it returns in its address, as IikoDataRepository.withToken
 * does.
 */
package com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface

import com.galmevio.shifu.data.entities.Table
import com.galmevio.shifu.data.net.api.iikoAPI.entities.CalculateCheckInResponse
import com.galmevio.shifu.data.net.api.iikoAPI.entities.ReservationRequest
import com.galmevio.shifu.data.net.api.iikoAPI.entities.ReservationResponse
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/** The iiko POS API; every call takes its full address (see UrlUtil). */
interface APIIikoInterface {
    /**
     * The token arrives as the bare response body, not as a JSON object.
     */
    @GET
    fun getToken(@Url url: String): Single<String>

    @POST
    fun calculateCheckIn(@Url url: String, @Body body: PostOrderToIiko): Single<CalculateCheckInResponse>

    /**
     * Table lookup and reservation send the same ReservationRequest body; only its filled fields
     * differ.
     */
    @POST
    fun getAvailableTables(@Url url: String, @Body body: ReservationRequest): Single<List<Table>>

    @POST
    fun createReservation(@Url url: String, @Body body: ReservationRequest): Single<ReservationResponse>
}
