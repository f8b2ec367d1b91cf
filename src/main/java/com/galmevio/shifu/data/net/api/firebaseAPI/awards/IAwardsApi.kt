/*
 * Reads the awards programme and a user's medal record, replaces that record, and appends medal
 * counts; FirebaseRealtimeApi serves all of it from the database.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.awards

import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import io.reactivex.Single

interface IAwardsApi {
    val info: Single<AwardsInfo>
    fun getUserAwardsInfo(login: String): Single<UserAwardsInfo>
    fun setUserAwardsInfo(login: String, info: UserAwardsInfo): Single<Boolean>
    /** Records medals handed out. */
    fun addReceivedMedals(count: Int): Single<Boolean>
}
