/*
 * Holds app configuration that Gson reads from JSON, with one property per settings key and nested
 * setting groups kept as their own objects. The class has a no-argument constructor, so Gson runs
 * the field initializers before filling in values. Any key missing from the JSON therefore keeps
 * the default written here. @SerializedName binds properties whose JSON key differs from the
 * Kotlin name, and its alternate lists let either spelling of a key be read.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import com.google.gson.annotations.SerializedName

class AppSettings {
    /**
     * These nested groups start as fresh default instances, so a payload without the key still
     * leaves a non-null object to read from. Gson writes the field reflectively even though it is
     * a val.
     */
    val orderTypesIds: OrderTypesIds = OrderTypesIds()
    val orderAgainFunctions: OrderAgainFunctions = OrderAgainFunctions()
    /**
     * The private setter leaves this writable only inside the class and through Gson's reflection,
     * so other code can only read it.
     */
    var isUseMapForSpotSelect: Boolean? = null
        private set
    /**
     * Nullable flags like this one stay null when the key is absent, which callers can tell apart
     * from an explicit false.
     */
    var isPushHistoryOn: Boolean? = null
    var isOpenAppAlertEnabled: Boolean? = null

    /**
     * Read from the key enableProhibitedToSale, and true when that key is missing.
     */
    @SerializedName("enableProhibitedToSale")
    var iikoProhibitedToSaleEnable: Boolean = true
    var defaultLanguage: String? = null
    var address: String? = null
    var addPointToComment: Boolean? = null
    var androidMarketingSource: String? = null
    var bannersCategoryId: String? = null
    var clearTimePickerDuringPointSwitching: Boolean = false
    var countryValue: String? = null

    /**
     * Either spelling of the key is accepted on reading, and if both appear, Gson keeps the one it
     * reads last.
     */
    @SerializedName(value = "defaultFoDurationTime", alternate = ["defaultFODurationTime"])
    var defaultFODurationTime: Boolean = false

    @SerializedName(value = "defaultFoSelfServiceDuration", alternate = ["defaultFOSelfServiceDuration"])
    var defaultFOSelfServiceDuration: Boolean = false
    var defaultIikoSelfServiceDuration: Boolean = false

    var bonusRounding: Int = 0
    var noPackageForCategoriesId: List<String>? = null


    var awardsEnable: Boolean? = null
    var isSaveOrderComment: Boolean = false
    var isDiscountForCardEnabled: Boolean? = null
    var sumRounding: Int = 0
    var prediction: Boolean = false
    var priceAsInt: Boolean = false
    var priceRounding: Int = 0
    var isRegistrationFromDifferentCountriesAllow: Boolean = false
    var blockModifiersForWeightProducts: Boolean = false
    var menuSmallItemsEnable: Boolean = false
    var isBlockModifiersEnabled: Boolean? = null
    var novaPoshtaApiKey: String? = null
    var customCategory: String = ""
    var requiredAddressFields: RequiredAddressFields = RequiredAddressFields()
    var paymentTypesIds: PaymentTypesIds = PaymentTypesIds()
    var useServerForSendOrders: Boolean = false
    var showNearestOrderTime: Boolean = true
    var terminalForDelivery: String? = null
    var blockCurrentDayOrder: Boolean? = null
    var orderLimit: Double? = null
    var debugPayCardSum: Double = 1.0
    var closedSpotAlertDescription: String? = null

    var sendOrderEmail: String? = null
    var posterOrderPayStateZero: Boolean = false

    @SerializedName("isShowHiddenGroupModifiers", alternate = ["showHiddenGroupModifiers"])
    var isShowHiddenGroupModifiers: Boolean = false
    var isShowOutOfStockProducts: Boolean? = null
    var isOrderAvailable: Boolean = true
    var loadRating: Boolean? = null
    var openAlertImageUrl: String? = null
    var openAppAlertText: String? = null
    var productScreenAnimEnable: Boolean? = null
    var productScreenAnimUrl: String? = null
    var reviewNotifPostpone: Int? = null


    var isShowIikoOrderStatus: Boolean? = null
    var iikoNotification: IikoNotification? = null
    var sendOrderReviewInTelegram: Boolean = false
    var terminalAsNullToIiko: Boolean = false
    var useCardPr: Boolean = false
    var cacheServerData: Boolean = false
    var commentRows: CommentRows = CommentRows()
    var reviewSettings: ReviewSettings = ReviewSettings()
    var productIdForSticks: String? = null
    var productIdForTrainingSticks: String? = null
    var rateAppFrequency: Int = 0
    var packageId: String? = null
    var newClientGroupId: String? = null
    /**
     * Nullable but defaulted to false, so it becomes null only when the JSON sends an explicit
     * null.
     */
    var isShowCaloriesInProduct: Boolean? = false
    /**
     * Starts as an empty list, and a present key replaces it with the list Gson builds.
     */
    var cashPaymentTypeKind: MutableList<String> = mutableListOf()
    var showNotChangeableProductAmount: Boolean = false
    var expirenzaApiKey: String? = null
    var masterClasses: List<String>? = null
    var storagesIds: List<String>? = null

    /**
     * Also filled from the key storageLeftovers, so payloads that use either name set it.
     */
    @SerializedName(value = "isStorageLeftoversEnabled", alternate = ["storageLeftovers"])
    var isStorageLeftoversEnabled: Boolean = false
    var courierOnMaps: CourierOnMaps = CourierOnMaps()
    var saveStatisticToGAI: Boolean? = null
    var organizationId: String? = null
    var sendOrderBeforeApproving: Boolean = false
    var isProductNameIncludeWeight: Boolean = false
    var orderReviewScreenType: Int? = null
    var notSendStatusesToTelegram: List<String>? = null
    var androidGoogleMapsApiKey: String? = null
}
