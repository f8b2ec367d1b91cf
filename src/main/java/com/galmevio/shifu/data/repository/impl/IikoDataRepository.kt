package com.galmevio.shifu.data.repository.impl

import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko
import com.galmevio.shifu.domain.model.shifu.PostOrderData

/** The repository of an iiko brand: the default data, plus the iiko API. */
open class IikoDataRepository : FirebaseDataRepository() {

    /** The order as iiko takes it, with the loyalty conditions picked. */
    open fun createOrderNew(postOrderData: PostOrderData, b: Boolean): PostOrderToIiko = with(postOrderData) {
        PostOrderToIiko(
                organization = deliveryTerminal?.organizationId ?: mConstants.selectedDeliveryTerminal?.organizationId,
                customer = PostOrderToIiko.Customer(user.phone, user.firstName),
                order = PostOrderToIiko.Order(user.phone, products.map { PostOrderToIiko.Item(it.id, it.name, it.amount, it.priceForQuantity) }),
                applicableManualConditions = conditionsIds)
    }
}
