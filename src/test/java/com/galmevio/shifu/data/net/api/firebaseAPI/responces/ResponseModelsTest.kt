/*
 * Checks this package's response models on their own, under Robolectric so that real Parcels work
 * in a JVM test. The tests cover when a Gift counts as available and how it reads its dates,
 * Parcel round trips of Gift and DeliveryTerminal, the terminal's unique id, which card payment
 * system is chosen, and AppSettings as Gson parses them.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcel
import android.os.Parcelable
import com.galmevio.shifu.view.utils.constants.PaymentTypes
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class ResponseModelsTest {

    /**
     * The parcel is rewound to position 0 so that createFromParcel reads from the start of what
     * was written, and it is recycled only after the read.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    private fun cards(json: String) = Gson().fromJson(json, CardPaymentSystem::class.java)

    @Test
    fun giftIsAvailableOnlyForTypesOneToThreeAndParsesItsDates() {
        // Setting available to true does not hold while type is unset: the getter also checks
        // type, which gives true at 2 and false again at 4.
        val gift = Gift().apply { available = true }
        assertFalse(gift.available)
        gift.type = 2
        assertTrue(gift.available)
        gift.type = 4
        assertFalse(gift.available)
        // begin is read as day/month/year/hour:minute, so "05/03/2024/10:30" is 10:30 on 5 March
        // in the default zone.
        gift.begin = "05/03/2024/10:30"
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 10:30")!!.time, gift.getBeginDate())
    }

    @Test
    fun giftAndDeliveryTerminalSurviveAParcel() {
        val gift = roundTrip(Gift().apply { id = "SALE"; type = 1; available = true; isUseDiscountIdsAllowed = true
            parameter = "15"; discountId = "d1"; orderLimit = 500.0; isUseOneTime = true
            noPromoCodeForCategoriesIds = listOf("drinks"); noPromocodeForProductsIds = listOf("cola") }, Gift.CREATOR)
        assertEquals("SALE", gift.id)
        assertTrue(gift.available && gift.isUseDiscountIdsAllowed && gift.isUseOneTime)
        assertEquals(listOf("15", "d1", listOf("drinks"), listOf("cola")),
                listOf(gift.parameter, gift.discountId, gift.noPromoCodeForCategoriesIds, gift.noPromocodeForProductsIds))
        assertEquals(500.0, gift.orderLimit, 0.0)

        val cards = cards("""{"monobank":{"token":"token"}}""")
        val terminal = DeliveryTerminal(Contacts("+380441234567"), "spot1", isActive = false, name = "Center",
                telegramSettings = TelegramSettings("chat", "bot"), workingHours = listOf(WorkingHours(), WorkingHours()),
                cardPaymentSystem = cards)
        val copy = roundTrip(terminal, DeliveryTerminal.CREATOR)
        // The nested objects are set to null on both sides before comparing, so this equality
        // covers only the flat fields; the nested ones are checked one value at a time below.
        assertEquals(terminal.copy(contacts = null, telegramSettings = null, workingHours = null, cardPaymentSystem = null),
                copy.copy(contacts = null, telegramSettings = null, workingHours = null, cardPaymentSystem = null))
        assertEquals("+380441234567", copy.contacts!!.phone)
        assertEquals("bot", copy.telegramSettings!!.token)
        assertEquals(2, copy.workingHours!!.size)
        assertEquals(PaymentTypes.MONOBANK, CardPaymentSystem.getPaymentType(copy.cardPaymentSystem))
    }

    @Test
    fun uniqueIdJoinsSpotAndBrand() {
        val terminal = DeliveryTerminal(id = "spot1").apply { parentBrand = Brand().apply { id = "brand7" } }
        assertEquals("spot1brand7", terminal.uniqueId)
    }

    @Test
    fun paymentTypeFollowsPriorityAndIsNoneWithoutValidData() {
        val cards = cards("""{"tipTopPay":{"publicId":"id","password":"pass"},"monobank":{"token":"token"}}""")
        // When both tipTopPay and monobank are present, MONOBANK is chosen; once tipTopPay is
        // removed and fondy is added, FONDY is chosen over monobank.
        assertEquals(PaymentTypes.MONOBANK, CardPaymentSystem.getPaymentType(cards))
        cards.tipTopPay = null
        cards.fondy = Fondy("merchant", "key")
        assertEquals(PaymentTypes.FONDY, CardPaymentSystem.getPaymentType(cards))
        // An empty monobank token does not count, and neither does this wayForPay data, so the
        // result is NONE, just as it is for a null system.
        val invalid = cards("""{"wayForPay":{"merchantDomain":"shop","merchantSecretKey":"key"},"monobank":{"token":""}}""")
        assertEquals(PaymentTypes.NONE, CardPaymentSystem.getPaymentType(invalid))
        assertEquals(PaymentTypes.NONE, CardPaymentSystem.getPaymentType(null))
    }

    @Test
    fun appSettingsTakeAlternateKeysAndKeepDefaults() {
        // storageLeftovers and showHiddenGroupModifiers land in properties with other names; the
        // flags missing from the JSON keep the defaults that the assertions below expect.
        val settings = Gson().fromJson("""{"defaultFODurationTime":true,"storageLeftovers":true,
            "showHiddenGroupModifiers":true,"isUseMapForSpotSelect":true,"rateAppFrequency":3}""", AppSettings::class.java)
        assertTrue(settings.defaultFODurationTime && settings.isStorageLeftoversEnabled && settings.isShowHiddenGroupModifiers)
        assertEquals(true, settings.isUseMapForSpotSelect)
        assertEquals(3, settings.rateAppFrequency)
        assertTrue(settings.iikoProhibitedToSaleEnable && settings.isOrderAvailable && settings.showNearestOrderTime)
        assertEquals(false, settings.isShowCaloriesInProduct)
        assertEquals(1.0, settings.debugPayCardSum, 0.0)
    }
}
