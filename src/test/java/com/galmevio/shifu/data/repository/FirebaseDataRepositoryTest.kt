package com.galmevio.shifu.data.repository

import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.await
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.loadSettings
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class FirebaseDataRepositoryTest {
    private lateinit var constants: Constants
    /**
     * This is a getter, so each use asks Kodein again instead of holding one instance.
     */
    private val repository: IDataRepository get() = KodeinX.kodein.instance()

    @Before
    fun setUp() {
        // The default locale is English, so products resolve to their English names wherever one
        // is stored.
        Locale.setDefault(Locale.ENGLISH)
        constants = loadSettings()
    }

    @Test
    fun menuIsTheCategoryTreeOfTheSpotWithPricesAndNames() {
        // Gives the first base modification of the first product names in Polish and Ukrainian
        // only, for the fallback check below.
        TestBackend.put("products/b1/0/baseModifications/0/name", """{"pl":"Imbir","uk":"Імбир"}""")
        val menu = await(repository.getMenu())
        assertEquals(listOf("rolls", "pizza", "drinks", "service"), menu.map { it.categoryId })
        val rolls = menu[0]
        assertEquals("Rolls", rolls.categoryName)
        assertEquals(listOf("Philadelphia", "California"), rolls.products!!.map { it.name })
        assertEquals("Dragon", rolls.subCategories!!.single().products!!.single().name)

        val philadelphia = rolls.products!![0]
        assertEquals(320.0, philadelphia.price, 0.0)
        assertEquals(listOf("Small", "Large"), philadelphia.groupModifiers.single().modifiers.map { it.name })
        // A modifier without an English name: the default language's, not the first stored.
        assertEquals("Імбир", philadelphia.modifiers.single().name)
        val california = rolls.products!![1]
        assertTrue(california.isDiscount)
        assertEquals(300.0, california.productPrice, 0.0)
        // California costs 300 before the discount and 240 after, a 20 percent discount; the
        // tolerance absorbs floating-point rounding.
        assertEquals(240.0, california.price, 0.001)
        // No English name: the default language's.
        assertEquals("Кола", menu[2].products!!.single().name)

        // Selecting the second active terminal changes the menu: its second category is empty,
        // California has no discount and Philadelphia costs 310.
        constants.selectedDeliveryTerminal = constants.activeDeliveryTerminals[1]
        val podil = await(repository.getMenu())
        assertTrue(podil[1].products!!.isEmpty())
        assertFalse(podil[0].products!![1].isDiscount)
        assertEquals(310.0, podil[0].products!![0].price, 0.0)
    }

    @Test
    fun historyBecomesOrdersWithTheirProductsAndSum() {
        TestBackend.put("ithinkers/history/380501234567/1", """{"orderData":{"data":{"products":[{"productId":"philadelphia","count":1}]},
            "createdAt":"2024-05-02T09:00:00.000Z","orderId":1002},"status":"closed"}""")
        val zone = TimeZone.getDefault()
        // The zone is switched to Kyiv and restored in finally so it cannot leak into later tests;
        // the date check below still expects UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kyiv"))
        val (order, next) = try { await(repository.getMyOrders("380501234567")) } finally { TimeZone.setDefault(zone) }
        assertEquals("1001", order.orderId)
        // Two Philadelphias at 320 plus one cola at 40 make 680.
        assertEquals(2 * 320.0 + 40.0, order.price, 0.0)
        assertEquals(listOf("philadelphia" to 2, "cola" to 1), order.productList!!.map { it.id to it.amount })
        assertEquals(listOf("philadelphia" to 1), next.productList!!.map { it.id to it.amount })
        // The time is UTC's, whatever the device's zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm z").parse("2024-05-01 12:30 UTC")!!.time, order.date)
        // A phone number with no stored history gives an empty list, so firstOrNull returns null.
        assertNull(await(repository.getMyOrders("380500000000")).firstOrNull())
    }
}
