package com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities

/** The awards programme: medals for a number of orders, and products priced in medals. */
class AwardsInfo {
    var availableAwards: List<Award>? = null
    var productsPrices: Map<String, Int>? = null

    class Award {
        var id: String = ""
        var ordersCount: Int = 0
        var medals: Int = 0
    }
}

/** A user's medal balance and the awards already counted in it. */
class UserAwardsInfo {
    var balance: Int = 0
    var receivedAwards: List<String> = listOf()
}
