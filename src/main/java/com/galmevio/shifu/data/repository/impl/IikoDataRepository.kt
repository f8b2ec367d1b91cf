/*
 * Reuses everything from FirebaseDataRepository but sends table lookup and reservation to the iiko
 * API. Both go through withToken, which on each call resolves the API client and the iiko
 * credentials from the settings and requests a new access token before the actual request, so no
 * token is cached. createOrderNew turns the app's PostOrderData into the PostOrderToIiko body,
 * using the inherited mConstants as a fallback.
 */
package com.galmevio.shifu.data.repository.impl

import com.galmevio.shifu.data.entities.Table
import com.galmevio.shifu.data.net.api.iikoAPI.entities.ReservationRequest
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.APIIikoInterface
import com.galmevio.shifu.data.repository.base.DataRepositoryProducer
import com.galmevio.shifu.data.utils.UrlUtil
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.User
import com.github.salomonbrys.kodein.instance
import io.reactivex.Single

/** The repository of an iiko brand: the default data, plus the iiko API. */
open class IikoDataRepository : FirebaseDataRepository() {

    /** The order as iiko takes it, with the loyalty conditions picked. */
    open fun createOrderNew(postOrderData: PostOrderData, b: Boolean): PostOrderToIiko = with(postOrderData) {
        // The order's own delivery terminal supplies the organization; without one, the selected
        // terminal of the inherited constants does, and if both are null the field is null. Each
        // item's sum is priceForQuantity, so price 150, amount 2 and programDiscount 20 gives 280.
        PostOrderToIiko(
                organization = deliveryTerminal?.organizationId ?: mConstants.selectedDeliveryTerminal?.organizationId,
                customer = PostOrderToIiko.Customer(user.phone, user.firstName),
                order = PostOrderToIiko.Order(user.phone, products.map { PostOrderToIiko.Item(it.id, it.name, it.amount, it.priceForQuantity) }),
                applicableManualConditions = conditionsIds)
    }

    /**
     * ReservationRequest takes the date before the duration, the reverse of this method's
     * parameter order.
     */
    override fun getAvailableTables(pointId: String, duration: Long, guestsCount: Int, reservationDate: Long): Single<List<Table>> =
            withToken { api, token ->
                api.getAvailableTables(UrlUtil.iikoPostAvailableTables(token), ReservationRequest(pointId, reservationDate, duration, guestsCount))
            }

    /**
     * Unlike the table lookup, the request also carries the table, the customer built from the
     * user's phone and first name, and the comment. The boolean result is the response's success
     * flag.
     */
    override fun createReservation(pointId: String, tableId: String, duration: Long, guestsCount: Int, reservationDate: Long,
                                   user: User, comment: String): Single<Boolean> =
            withToken { api, token ->
                api.createReservation(UrlUtil.iikoPostCreateReservation(token), ReservationRequest(pointId, reservationDate, duration,
                        guestsCount, tableId, PostOrderToIiko.Customer(user.phone, user.firstName), comment)).map { it.success }
            }

    /** A call of the iiko API with a fresh access token for the settings' iiko account. */
    private fun <T> withToken(call: (APIIikoInterface, String) -> Single<T>): Single<T> {
        // The producer is taken from the container on every call, so it does not have to be ready
        // when the repository is built.
        val producer: DataRepositoryProducer = KodeinX.kodein.instance()
        // The steps run in sequence: the API client, then the iiko credentials from the first
        // settings emission, then the token, then the call. If any step fails, for example the
        // IllegalStateException thrown when the settings have no iiko data, the whole Single
        // errors before call runs.
        return producer.getIikoApi().flatMap { api ->
            producer.getIikoData().flatMap { data -> api.getToken(UrlUtil.iikoGetTokenUrl(data.userId, data.password)) }
                    .flatMap { token -> call(api, token) }
        }
    }
}
