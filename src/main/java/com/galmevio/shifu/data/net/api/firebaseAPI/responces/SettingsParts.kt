package com.galmevio.shifu.data.net.api.firebaseAPI.responces

/** Parts of AppSettings that are read as whole objects (Gson models). */
class OrderTypesIds

class RequiredAddressFields

class PaymentTypesIds

class CommentRows

class ReviewSettings

class CourierOnMaps

class OrderAgainFunctions {
    var isAvailable: Boolean = false
    var productCount: Int = 0
    var exclusionProducts: List<String> = listOf()
    var exclusionCategories: List<String> = listOf()
}

class IikoNotification {
    var isActive: Boolean = false
    var allNotificationType: String = ""
}

/** A brand of the settings with its spots; type 0 offers no spot picker, 3 offers each brand's first spot. */
class Brand {
    var id: String? = null
    var type: Int = 0
    var deliveryTerminals: List<DeliveryTerminal> = listOf()
}
