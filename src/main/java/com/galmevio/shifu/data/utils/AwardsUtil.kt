package com.galmevio.shifu.data.utils

import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel

object AwardsUtil {
    /** Adds to the balance the medals of every award whose order count the history now reaches. */
    fun calculateAwards(info: AwardsInfo, user: UserAwardsInfo, orders: List<MyOrdersParentModel>): UserAwardsInfo {
        val reached = info.availableAwards.orEmpty()
                .filter { it.ordersCount <= orders.size && it.id !in user.receivedAwards }
        return UserAwardsInfo().apply {
            balance = user.balance + reached.sumOf { it.medals }
            receivedAwards = user.receivedAwards + reached.map { it.id }
        }
    }
}
