/*
 * Models for the remote configuration: Settings and its nested MainSettings hold the settings
 * document, UpdateControll holds the app-version document, and CitiesAvailable pairs a city name
 * with its ordering flag and spot id. The two document classes are plain mutable holders with an
 * initializer on every property, so they get a no-arg constructor and a key absent from the
 * document keeps its default. No logic lives here; callers such as checkout read the fields and
 * must null-check the nullable ones.
 */
package com.galmevio.shifu.domain.model.shifu.firebaseModel

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.AppSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Brand
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.City
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Gift
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Sale
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.TelegramSettings

/** The remote settings (Gson model): the app part, cities, brands with their spots, menu and loyalty rules. */
class Settings {
    var mainSettings: MainSettings? = null
    /**
     * Gson writes fields reflectively, so an explicit null in the document can still reach this
     * and the other non-null properties despite their types.
     */
    var app: AppSettings = AppSettings()
    var city: List<City>? = null
    var brands: List<Brand> = listOf()
    var apiSettings: ApiSettings? = null
    var cardPaymentSystem: CardPaymentSystem? = null

    /**
     * Unlike the other lists, this one and city default to null, so readers must handle a missing
     * key.
     */
    var menuTypes: List<MenuType>? = null
    var categoriesOrder: List<String> = listOf()
    var hiddenCategories: List<String> = listOf()
    var hiddenProducts: List<String> = listOf()
    var untouchableProducts: List<String> = listOf()
    var stopList: List<String> = listOf()
    var defaultProducts: List<String> = listOf()
    var defaultProductsZero: List<String> = listOf()
    var additionalProducts: List<String> = listOf()
    var giftProductId: String? = null
    var promotionsProductCategoryIds: String? = null
    var isPosterAddressToOrder: Boolean = false

    /**
     * Empty by default, so every code lookup misses until the document supplies entries.
     */
    var promoCodes: Map<String, Gift> = mapOf()
    var saleFirstOrder: Gift = Gift()
    var salesSystem: List<Sale> = listOf()
    var isDiscounts: Boolean = false
    var isBonuses: Boolean = false
    var hideBonusesReceived: Boolean = false
    var noDiscountForCategoriesIds: List<String> = listOf()
    var noDiscountForProductIds: List<String> = listOf()
    var noBonusesForCategoriesId: List<String> = listOf()
    var noBonusesForProductsId: List<String> = listOf()
    var isOrderBelowLimitAvailableToOrderWithPhone: Boolean = false
    var branchLink: String? = null

    /** The brand's pages that the settings screen opens. */
    var facebookLink: String? = null
    var instagramLink: String? = null
    var vkontakteLink: String? = null
    var telegramLink: String? = null
    var viberLink: String? = null
    var writeMeLink: String? = null
    var aboutUsLink: String? = null
    var howWeWorkLink: String? = null
    var deliveryConditionsLink: String? = null
    var loyaltyConditionsLink: String? = null
    var offerAgreementLink: String? = null
    var wantThisAppLink: String? = null
    var wantToTeamLink: String? = null

    class MainSettings {
        var telegramLogFromInstance: Boolean? = null
        var telegramLog: TelegramSettings? = null
        var oneSignalId: String? = null
    }
}

/** The app-version document: block, message and the newest version with its store link. */
class UpdateControll {
    /**
     * Defaults to false, so a document without the key leaves the app usable.
     */
    var blockApp: Boolean = false
    var androidErrorMessage: String? = null
    var android: String? = null
    var androidUpdateURL: String? = null
    var descriptionAndroid: String? = null
}

/**
 * Unlike the classes above, every field is a required constructor value with no default.
 */
class CitiesAvailable(val name: String, val orderAvailable: Boolean, val spotId: String)
