/*
 * Every call is asynchronous: a Single, or an Observable for the product stream.
 * DataRepositoryProducer picks IikoDataRepository for iiko brands and the container's default
 * implementation otherwise, so callers should obtain the repository through it instead of fixing
 * one.
 */
package com.galmevio.shifu.data.repository.base

import com.galmevio.shifu.data.entities.BonusLevel
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.entities.CourierInfo
import com.galmevio.shifu.data.entities.Table
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.PostOrderResponse
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel
import io.reactivex.Observable
import io.reactivex.Single

/** The app's data: catalogue, users, orders, reservations. */
interface IDataRepository {
    fun getProducts(): Observable<Product>
    fun getMenu(): Single<List<Category>>
    fun isUserExists(login: String): Single<Boolean>
    fun getUser(login: String): Single<User>
    fun refillUserBalance(user: User, balance: Double): Single<Boolean>
    fun getStreets(cityId: String): Single<List<String>>
    fun createUser(user: User, city: String): Single<Boolean>
    /**
     * IikoDataRepository sends this to iiko together with the user's phone, name and the comment,
     * and the result is the success flag of the response.
     */
    fun createReservation(pointId: String, tableId: String, duration: Long, guestsCount: Int, reservationDate: Long,
                          user: User, comment: String): Single<Boolean>
    fun updateUser(user: User, city: String): Single<Boolean>
    fun getLoyaltyLevelsForUser(login: String): Single<List<BonusLevel>>
    /**
     * The address uses iiko's order type, even in the non-iiko implementations.
     */
    fun isAddressAvailable(user: User, address: PostOrderToIiko.Address): Single<Boolean>
    fun createOrderForReserveServer(postOrderData: PostOrderData): Single<Any>
    /**
     * In the iiko implementation these values go into a ReservationRequest, in a different
     * argument order than here.
     */
    fun getAvailableTables(pointId: String, duration: Long, guestsCount: Int, reservationDate: Long): Single<List<Table>>
    /**
     * The response carries the sent PostOrderData back along with the order id and money.
     */
    fun postOrder(postOrderData: PostOrderData): Single<PostOrderResponse>
    fun getMyOrders(login: String): Single<List<MyOrdersParentModel>>
    fun isFirstOrderCreated(phone: String): Single<Boolean>
    fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean): Single<Boolean>
    fun getCourierInfoById(courierId: String): Single<CourierInfo>
    fun deleteAccount(user: User): Single<Boolean>
}
