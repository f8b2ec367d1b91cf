package com.galmevio.shifu.data.net.api.firebaseAPI.admin

import com.galmevio.shifu.data.net.api.firebaseAPI.admin.entities.FirebaseCategory
import com.galmevio.shifu.data.net.api.firebaseAPI.admin.entities.FirebaseProduct
import com.galmevio.shifu.domain.model.shifu.User
import io.reactivex.Single

/** The brand's catalogue and the users. */
interface IFirebaseAdminApi {
    fun getProducts(brandId: String?): Single<List<FirebaseProduct>>
    fun getCategories(brandId: String?): Single<List<FirebaseCategory>>
    fun isUserExists(login: String): Single<Boolean>
    fun getUser(login: String): Single<User>
    /** Creates or replaces the user, in the given city. */
    fun addUser(user: User, city: String): Single<Boolean>
}
