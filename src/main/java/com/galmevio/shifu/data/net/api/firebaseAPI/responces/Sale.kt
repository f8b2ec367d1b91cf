package com.galmevio.shifu.data.net.api.firebaseAPI.responces

/**
 * A loyalty sale from the settings (Gson model). type: 1 gift products or a sum threshold,
 * 2 percent off grouped items, 3 sum, 4 the days on which sales run.
 */
class Sale {
    var name: String = ""
    var type: Int = 0
    var isActive: Boolean = false
    var isSaleForCurrentDay: Boolean = false
    var discountId: String? = null
    var discountPercent: Int? = null
    var sumLimit: Int? = null
    var itemsCount: String? = null
    var itemsGiftCount: String? = null
    var availableGiftProductIds: List<String>? = null
    var categoriesId: List<String>? = null
    /** Seven "0"/"1" flags, Monday first. */
    var activeDays: List<String>? = null
}
