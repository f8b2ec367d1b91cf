/*
 * Most members are getters computed again on each read from the current settings. They follow a
 * new settings value at once, and while settings is null they fall back to an empty list, zero,
 * false, an empty string or a default object. Assigning settings links each spot to its brand,
 * then emits on loaded. The brand is reached through the city: the city named in preferences, else
 * the first city; then the brand whose id equals that city's spot_id, else the first brand. The
 * var fields hold state that the screens set and read directly.
 */
package com.galmevio.shifu.view.utils.constants

import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Brand
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.City
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Gift
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.OrderAgainFunctions
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Sale
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.firebaseModel.CitiesAvailable
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings
import com.github.salomonbrys.kodein.instance
import io.reactivex.subjects.BehaviorSubject

/**
 * The run-time configuration, read from the loaded settings for the user's city, and the state the
 * screens share (spot, gifts, promo codes). One instance: Kodein's, also given by getInstance().
 */
class Constants(private val preferences: IPreferencesManager) {

    /** Emits this instance each time settings are loaded. */
    val loaded: BehaviorSubject<Constants> = BehaviorSubject.create()

    /**
     * Setting null also emits, and every settings-based getter then returns its default.
     */
    var settings: Settings? = null
        set(value) {
            field = value
            // Runs before the emission, so each spot already has its parentBrand when subscribers
            // read it.
            value?.brands?.forEach { brand -> brand.deliveryTerminals.forEach { it.parentBrand = brand } }
            // Because loaded is a BehaviorSubject, a subscriber that arrives later gets the latest
            // emission at once.
            loaded.onNext(this)
        }
    /**
     * Null while settings is null, so every app-based getter below returns its default then.
     */
    private val app get() = settings?.app
    var languages: List<String> = listOf()
    var citiesAvailable: List<CitiesAvailable?> = listOf()

    /** The user's city, else the first one. */
    val city: City?
        get() = settings?.city?.firstOrNull { it.name == preferences.userCityName } ?: settings?.city?.firstOrNull()
    /**
     * Brands a1 and b2 with a city spot_id "b2" give b2; a spot_id "x", or no city, gives a1. No
     * brands at all gives null.
     */
    private val brand: Brand?
        get() = settings?.brands?.let { brands -> brands.firstOrNull { it.id == city?.spot_id } ?: brands.firstOrNull() }
    val brandId: String? get() = brand?.id
    /**
     * 0 when there is no brand or its type is null.
     */
    val brandType: Int get() = brand?.type ?: 0
    /**
     * A null isActive counts as inactive.
     */
    val activeDeliveryTerminals: List<DeliveryTerminal>
        get() = brand?.deliveryTerminals.orEmpty().filter { it.isActive == true }
    /** The first active spot of every brand. */
    val firstDeliveryTerminals: List<DeliveryTerminal>
        get() = settings?.brands.orEmpty().mapNotNull { brand -> brand.deliveryTerminals.firstOrNull { it.isActive == true } }
    /**
     * Null means nothing has been chosen yet; currentSpotId and phones then use the first active
     * spot.
     */
    var selectedDeliveryTerminal: DeliveryTerminal? = null
    var showPointsOnProductsScreen: Boolean = false
    /**
     * Null only when there is no selection and no active spot.
     */
    val currentSpotId: String? get() = (selectedDeliveryTerminal ?: activeDeliveryTerminals.firstOrNull())?.id
    /** The spot's phones, for ordering by phone. */
    val phones: List<String>
        get() = listOfNotNull((selectedDeliveryTerminal ?: activeDeliveryTerminals.firstOrNull())?.contacts?.phone)
    /**
     * Unlike currentSpotId, this does not fall back to the first active spot: a missing selection,
     * or a selected spot without its own system, uses the settings-wide one.
     */
    val cardPaymentSystem: CardPaymentSystem?
        get() = selectedDeliveryTerminal?.cardPaymentSystem ?: settings?.cardPaymentSystem

    /**
     * True if either iiko block is present; no apiSettings gives false.
     */
    val isIiko: Boolean get() = settings?.apiSettings?.let { it.iikoData != null || it.iikoTransport != null } == true
    val isFrontPad: Boolean get() = settings?.apiSettings?.fastOperator != null
    /**
     * True only when neither iiko nor FrontPad settings exist, including when settings is null.
     */
    val isFirebase: Boolean get() = !isIiko && !isFrontPad

    val defaultLanguage: String? get() = app?.defaultLanguage
    /**
     * Only an explicit false blocks ordering, and either the app or the city can set it; null
     * flags or missing settings leave ordering available.
     */
    val isOrderAvailable: Boolean get() = app?.isOrderAvailable != false && city?.orderAvailable != false
    val orderLimit: Int get() = app?.orderLimit?.toInt() ?: 0
    val closedSpotAlertDescription: String? get() = app?.closedSpotAlertDescription
    val sumRounding: Int get() = app?.sumRounding ?: 0
    val packageId: String get() = app?.packageId ?: ""
    val noPackageForCategoriesId: List<String> get() = app?.noPackageForCategoriesId.orEmpty()
    val rateAppFrequency: Int get() = app?.rateAppFrequency ?: 0
    val orderReviewScreenType: Int get() = app?.orderReviewScreenType ?: 0
    val awardsEnable: Boolean get() = app?.awardsEnable == true
    val loadRating: Boolean get() = app?.loadRating == true
    val blockModifiers: Boolean get() = app?.isBlockModifiersEnabled == true
    val isStorageLeftoversEnabled: Boolean get() = app?.isStorageLeftoversEnabled == true
    val posterOrderPayStateZero: Boolean get() = app?.posterOrderPayStateZero == true
    val bannersCategoryId: String? get() = app?.bannersCategoryId
    val customCategory: String get() = app?.customCategory ?: ""
    val orderAgainFunctions: OrderAgainFunctions get() = app?.orderAgainFunctions ?: OrderAgainFunctions()

    val menuTypes: List<MenuType>? get() = settings?.menuTypes
    /**
     * Falls back to an empty list, so despite the nullable type it is never null, whereas
     * menuTypes above can be.
     */
    val categoriesOrder: List<String>? get() = settings?.categoriesOrder ?: listOf()
    val hiddenCategories: List<String> get() = settings?.hiddenCategories.orEmpty()
    val hiddenProducts: List<String> get() = settings?.hiddenProducts.orEmpty()
    val untouchableProducts: List<String> get() = settings?.untouchableProducts.orEmpty()
    val stopList: List<String> get() = settings?.stopList.orEmpty()
    val defaultProducts: List<String> get() = settings?.defaultProducts.orEmpty()
    val defaultProductsZero: List<String> get() = settings?.defaultProductsZero.orEmpty()
    val additionalProducts: List<String> get() = settings?.additionalProducts.orEmpty()
    val giftProductId: String? get() = settings?.giftProductId
    val promotionsProductCategoryIds: String? get() = settings?.promotionsProductCategoryIds
    val enablePushNotifications: Boolean get() = app?.isPushHistoryOn == true
    val isPosterAddressToOrder: Boolean get() = settings?.isPosterAddressToOrder == true
    /** Category id to its icon. */
    val categoriesDrawable: MutableMap<String?, String?> = HashMap()
    /** Product id to its description from the delivery database. */
    var descriptionProducts: Map<String, String> = mapOf()

    val promoCodes: Map<String, Gift> get() = settings?.promoCodes.orEmpty()
    /**
     * A missing first-order sale gives a default Gift rather than null.
     */
    val saleFirstOrder: Gift get() = settings?.saleFirstOrder ?: Gift()
    val salesSystem: List<Sale> get() = settings?.salesSystem.orEmpty()
    val isDiscounts: Boolean get() = settings?.isDiscounts == true
    val isBonuses: Boolean get() = settings?.isBonuses == true
    val hideBonusesReceived: Boolean get() = settings?.hideBonusesReceived == true
    val noDiscountForCategoriesIds: List<String> get() = settings?.noDiscountForCategoriesIds.orEmpty()
    val noDiscountForProductIds: List<String> get() = settings?.noDiscountForProductIds.orEmpty()
    val noBonusesForCategoriesId: List<String> get() = settings?.noBonusesForCategoriesId.orEmpty()
    val noBonusesForProductsId: List<String> get() = settings?.noBonusesForProductsId.orEmpty()
    val isOrderBelowLimitAvailableToOrderWithPhone: Boolean get() = settings?.isOrderBelowLimitAvailableToOrderWithPhone == true
    val branchLink: String? get() = settings?.branchLink

    /** Gifts worked out from the sales for the basket, per sale index. */
    val promoCodeGifts: MutableMap<Int, Pair<Gift, List<Product>>> = LinkedHashMap()
    var promoCodeGift: Gift? = null
    var firstOrderGift: Gift? = null
    var currentGiftProduct: Product? = null
    var giftProducts: MutableList<Product> = ArrayList()
    var isPointShowed: Boolean = false
    /**
     * Starts true, so the gift is due to show until something sets this to false; the same holds
     * for the open alert below.
     */
    var needShowGift: Boolean = true
    var needShowOpenAlert: Boolean = true
    var awardsInfo: AwardsInfo? = null
    var userAwardsInfo: UserAwardsInfo? = null

    companion object {
        /**
         * Asks Kodein on each call instead of caching, so Java callers get whatever instance the
         * container binds.
         */
        @JvmStatic
        fun getInstance(): Constants = KodeinX.kodein.instance()
    }
}
