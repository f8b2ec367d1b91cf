/*
 * Launches MainActivity to the menu under Robolectric and checks how picking a spot or a city, and
 * the order-again category, change what the menu shows and what preferences store. A choice
 * restarts the menu with a new MainDrawerFragment, so the helpers keep the old fragment and wait
 * for a different one with a view before reading the texts on screen. Each test starts from a
 * reset TestBackend and seeds only the settings or user it needs.
 */
package com.galmevio.shifu.view

import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galmevio.shifu.R
import com.galmevio.shifu.TestBackend
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.launchToMenu
import com.galmevio.shifu.texts
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.dialog.selectspotmap.SelectSpotMapDialog
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment
import com.galmevio.shifu.waitUntil
import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.Singleton.ProductListSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The menu, and choosing a spot. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val preferences: IPreferencesManager get() = KodeinX.kodein.instance()

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * The spot and city pickers are read as AlertDialogs through their list views.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Waits for the menu that the restart after a choice brings. */
    private fun awaitNewMenu(activity: MainActivity, old: MainDrawerFragment): List<String> {
        // Comparing identity with the old fragment keeps the wait from ending on the menu that was
        // already there.
        waitUntil { activity.supportFragmentManager.fragments.any { it is MainDrawerFragment && it !== old && it.view != null } }
        return activity.window.decorView.texts()
    }

    private fun menu(activity: MainActivity) = activity.supportFragmentManager.fragments.first { it is MainDrawerFragment } as MainDrawerFragment

    @Test
    fun multiSpotBrandOffersItsSpotsAndAChoiceReloadsTheMenu() {
        val activity = launchToMenu()
        val picker = latestDialog()
        // This brand has two spots, so the picker lists two rows.
        assertEquals(2, picker.listView.count)
        val old = menu(activity)
        // Picking position 1 must switch to the Podil spot with terminal id s2b1, whose menu shows
        // 310 UAH and no Margherita.
        picker.listView.performItemClick(picker.listView.getChildAt(1), 1, 1)
        val texts = awaitNewMenu(activity, old)
        assertTrue(texts.containsAll(listOf("Podil", "310 UAH")))
        assertFalse(texts.contains("Margherita"))
        assertEquals("s2b1", preferences.deliveryTerminalId)
    }

    @Test
    fun switchingCityRestartsWithTheNewCity() {
        val activity = launchToMenu()
        // The spot picker opens on launch, so it is dismissed before the city button is pressed.
        latestDialog().dismiss()
        val old = menu(activity)
        activity.findViewById<Button>(R.id.btn_city).performClick()
        // The city dialog opens after the click, so the test waits until it shows before picking
        // Lviv at position 1.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        latestDialog().listView.let { it.performItemClick(it.getChildAt(1), 1, 1) }
        val texts = awaitNewMenu(activity, old)
        assertTrue(texts.containsAll(listOf("Lviv", "Pepperoni")))
        assertEquals("Lviv", preferences.userCityName)
    }

    @Test
    fun newUserIsOfferedTheFirstOrderGift() {
        TestBackend.put("users/380507654321", """{"phone":"380507654321","firstName":"Taras"}""")
        preferences.setUser(User().apply { phone = "380507654321" })
        preferences.userCityName = "Kyiv"
        launchToMenu()
        val picker = latestDialog()
        picker.listView.performItemClick(picker.listView.getChildAt(0), 0, 0)
        // Picking the first spot replaces the picker with another dialog, whose text must carry
        // the first-order gift.
        waitUntil { ShadowDialog.getLatestDialog() !== picker }
        assertTrue(latestDialog().window!!.decorView.texts().contains("15% off your order"))
    }

    @Test
    fun aTapInTheSpotListReachesOnSpotSelected() {
        // Turns on map-based spot selection, so the spots appear in a SelectSpotMapDialog among
        // the menu's child fragments.
        TestBackend.put("settings/app/isUseMapForSpotSelect", "true")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { controller.get().supportFragmentManager.fragments.any { it is MainDrawerFragment } }
        lateinit var list: RecyclerView
        // Each successful check reassigns list, so after recreate it holds the re-created dialog's
        // RecyclerView; two children means both spots are bound.
        fun awaitSpotList() = waitUntil {
            val dialog = menu(controller.get()).childFragmentManager.fragments.filterIsInstance<SelectSpotMapDialog>().firstOrNull()
            dialog?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount == 2 }?.also { list = it } != null
        }
        awaitSpotList()
        // Turning the device re-creates the dialog, which still reports the choice.
        controller.recreate()
        awaitSpotList()
        val activity = controller.get()
        val old = menu(activity)
        // A tap on the second spot of the re-created dialog must still reload the menu for Podil.
        list.getChildAt(1).performClick()
        assertTrue(awaitNewMenu(activity, old).contains("Podil"))
        assertEquals("s2b1", preferences.deliveryTerminalId)
    }

    @Test
    fun orderAgainShowsTheUsersPastProductsBesideTheirOwnCategories() {
        // Order again is enabled with a product count of 5 for this phone number.
        TestBackend.put("settings/app/orderAgainFunctions", """{"isAvailable":true,"productCount":5}""")
        preferences.setUser(User().apply { phone = "380501234567" })
        preferences.userCityName = "Kyiv"
        val texts = launchToMenu().window.decorView.texts()
        val catalogue: ProductListSingleton = KodeinX.kodein.instance()
        // philadelphia sits both in orderAgain and in rolls, which is why its name shows twice on
        // screen.
        assertEquals(listOf("philadelphia", "cola"), catalogue.productList!!["orderAgain"]!!.map { it.id })
        assertEquals(listOf("philadelphia", "california"), catalogue.productList!!["rolls"]!!.map { it.id })
        assertTrue(texts.contains("Order again"))
        assertEquals(2, texts.count { it == "Philadelphia" })
        // cola also appears among the additional products, and a product added from orderAgain
        // keeps its own category, rolls, in the basket.
        assertEquals(listOf("cola"), catalogue.additionalProducts.map { it.id })
        val basket: BasketUseCase = KodeinX.kodein.instance()
        basket.addProduct(catalogue.productList!!["orderAgain"]!!.first(), false)
        assertEquals("rolls", basket.productList.single().categoryId)
    }
}
