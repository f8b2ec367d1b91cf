package com.galmevio.shifu.data.net.api.firebaseAPI

import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings
import com.galmevio.shifu.domain.model.shifu.firebaseModel.UpdateControll
import io.reactivex.Observable
import io.reactivex.Single

/** The remote settings, the app-version document and the languages. */
interface IFirebaseSettings {
    fun currentVersion(): Single<UpdateControll>
    fun settings(): Observable<Settings>
    /** Language codes, such as "en". */
    fun languages(): Observable<List<String>>
}

/** Per-user flags kept in the database. */
interface IFirebaseDataApi {
    fun isFirstOrderCreated(phone: String): Single<Boolean>
    fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean): Single<Boolean>
    fun isPromoCodeAlreadyUsed(userNumber: String, promoCode: String): Single<Boolean>
    fun disablePromoCodeForUser(userPhone: String, promoId: String): Single<Boolean>
}
