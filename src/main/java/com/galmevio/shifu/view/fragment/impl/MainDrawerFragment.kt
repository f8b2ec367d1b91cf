/*
 * Builds the menu screen from Kodein's catalogue and settings and drives it with its own
 * ProductListPresenter. onViewCreated lays out the city, spot, basket, reservation and settings
 * buttons, then one header per category with its product rows. It then registers this fragment and
 * the presenter on EventBus before handing the view to the presenter, and onDestroyView undoes
 * this in reverse order. Adding a product goes through presenter.basketUseCase and EventManager,
 * and the resulting EventBasketChanged comes back here to refresh the basket button. The presenter
 * calls back into showSpots, showCities, restart and showGift.
 */
package com.galmevio.shifu.view.fragment.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Gift
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.presenter.impl.ProductListPresenter
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.dialog.SelectSpotDialog
import com.galmevio.shifu.view.dialog.selectspotmap.SelectSpotMapDialog
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.event_manager.callback.EventBasketChanged
import com.galmevio.shifu.view.fragment.impl.factory.FragmentFactory
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The menu: city and spot, the categories with their products, and the way to the basket. */
class MainDrawerFragment : Fragment(R.layout.fragment_main_drawer), SelectSpotDialog.SpotSelectedListener {

    /**
     * Each fragment gets its own presenter, built from four Kodein instances matched by the
     * constructor's parameter types.
     */
    private val presenter = with(KodeinX.kodein) { ProductListPresenter(instance(), instance(), instance(), instance()) }
    private val constants: Constants = KodeinX.kodein.instance()
    private val catalogue: ProductListSingleton = KodeinX.kodein.instance()
    private val eventManager: EventManager = KodeinX.kodein.instance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_city).apply {
            // A null city leaves the button without text.
            text = constants.city?.name
            setOnClickListener { presenter.onBtnCitiesClick() }
        }
        view.findViewById<Button>(R.id.btn_spot).apply {
            text = constants.selectedDeliveryTerminal?.name
            // The button is hidden unless the settings flag asks for spots on the products screen.
            visibility = if (constants.showPointsOnProductsScreen) View.VISIBLE else View.GONE
            // The selected and active spots are read at click time, so later changes are picked
            // up.
            setOnClickListener { showSpots(constants.selectedDeliveryTerminal, constants.activeDeliveryTerminals) }
        }
        view.findViewById<Button>(R.id.btn_basket).setOnClickListener {
            // Puts the factory's fragment 6 into MainActivity's container. This button and the
            // reservation and settings buttons assume the host activity is MainActivity, or the
            // cast throws.
            BaseActivity.showFragment(requireActivity(), FragmentFactory.getInstance().createFragment(6), (requireActivity() as MainActivity).containerId, null, true)
        }
        view.findViewById<Button>(R.id.btn_reservation).setOnClickListener { (requireActivity() as MainActivity).let { BaseActivity.showFragment(it, ReservationTableFragment(), it.containerId, null, true) } }
        view.findViewById<Button>(R.id.btn_settings).setOnClickListener { BaseActivity.showFragment(requireActivity(), SettingsFragment(), (requireActivity() as MainActivity).containerId, null, true) }
        val list = view.findViewById<LinearLayout>(R.id.menu_list)
        // Each category adds a header and then its products, looked up by category id. A category
        // with no entry, or a null map, adds only the header.
        catalogue.categoriesList.forEach { category ->
            list.addView(TextView(requireContext()).apply {
                text = category.categoryName
                setTextAppearance(R.style.TextAppearance_MaterialComponents_Headline6)
                // The padding values are raw pixels.
                setPadding(0, 24, 0, 8)
            })
            catalogue.productList?.get(category.categoryId).orEmpty().forEach { list.addView(productRow(list, it)) }
        }
        // Sets the basket button text before the first EventBasketChanged arrives.
        updateBasketButton()
        // These calls must pair with the unregister calls in onDestroyView, because EventBus
        // throws if an object is registered twice.
        EventBus.getDefault().register(this)
        EventBus.getDefault().register(presenter)
        presenter.setView(this)
    }

    override fun onDestroyView() {
        // Teardown runs in reverse order of setup: the presenter drops the view before either
        // subscriber leaves the bus.
        presenter.unbindView()
        EventBus.getDefault().unregister(presenter)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun productRow(parent: LinearLayout, product: Product): View =
            LayoutInflater.from(requireContext()).inflate(R.layout.item_product, parent, false).apply {
                findViewById<TextView>(R.id.product_name).text = product.name
                findViewById<TextView>(R.id.product_price).text = price(product.price)
                findViewById<CheckBox>(R.id.product_wish).apply {
                    // The initial state is set before the listener is attached, so binding a row
                    // writes nothing to the database.
                    isChecked = product.wishCheck
                    setOnCheckedChangeListener { _, checked ->
                        product.wishCheck = checked
                        // Keeps the product's flag and its database entry in step with the
                        // checkbox.
                        if (checked) presenter.addProductDB(product) else presenter.removeProductDB(product)
                    }
                }
                findViewById<View>(R.id.product_add).setOnClickListener {
                    // Adds one unit. The EventBasketChanged that follows reaches onBasketChanged
                    // here, while EventTotalSumHasChanged goes to other subscribers.
                    presenter.basketUseCase.addProduct(product, false)
                    eventManager.notifyThatProductAdded()
                    eventManager.notifyTotalSumHasChanged()
                }
                // A tap on the row itself posts the product through EventBus to show its details.
                setOnClickListener { eventManager.onItemClick(product) }
            }

    private fun price(value: Double) = "${TextHelper.getInstance().formatDoubleToPriceString(value)} ${getString(R.string.currency)}"

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBasketChanged(event: EventBasketChanged) = updateBasketButton()

    /**
     * Shows the basket's unit count and price through the basket_button string, and does nothing
     * once the view is gone.
     */
    private fun updateBasketButton() {
        val basket = presenter.basketUseCase
        view?.findViewById<Button>(R.id.btn_basket)?.text =
                getString(R.string.basket_button, basket.amount, price(basket.productsPrice.toDouble()))
    }

    fun showSpots(selected: DeliveryTerminal?, spots: List<DeliveryTerminal>) {
        // The map dialog is used only when the settings say so. Missing settings or app fall back
        // to the list dialog.
        if (constants.settings?.app?.isUseMapForSpotSelect == true) {
            // The map dialog gets this fragment and is shown in the child fragment manager.
            SelectSpotMapDialog(this).show(childFragmentManager, null)
        } else {
            // This fragment is the listener, so the chosen spot reaches the presenter through
            // onSpotSelected.
            SelectSpotDialog(requireContext(), spots, selected, this).show()
        }
    }

    override fun onSpotSelected(spot: DeliveryTerminal) = presenter.onSpotSelected(spot)

    /**
     * The chosen name, found by its index in cities, goes to the presenter.
     */
    fun showCities(cities: List<String>) {
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_city)
                .setItems(cities.toTypedArray()) { _, which -> presenter.onCitySelected(cities[which]) }
                .show()
    }

    fun restart() = (requireActivity() as MainActivity).restart()

    /** The first-order gift: a product, or a discount in percent (type 2) or in money (type 3). */
    fun showGift(gift: Gift, product: Product?) {
        // A product takes precedence over the type. Otherwise type 3 shows the money text with the
        // currency, and every other type shows the percent text. For example, type 3 with
        // parameter 200 gives the sum text with 200 and the currency.
        val text = when {
            product != null -> getString(R.string.dialog_gift_product_description, product.name)
            gift.type == 3 -> getString(R.string.dialog_gift_sum_description, gift.parameter, getString(R.string.currency))
            else -> getString(R.string.dialog_gift_sale_description, gift.parameter)
        }
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.first_order)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
