/*
 * Two basket panels driven by the OrdersBasketPresenter from Kodein. BasketProductsFragment builds
 * one row per basket line from the presenter's list and its LiveData. Each row's buttons change
 * the basket through presenter.basketUseCase, then tell the presenter, and removals also post
 * CheckBasket. OfferProductsFragment lists sauces or additional products, chosen by an argument,
 * and its add buttons put a product into the basket the same way the plus button does. Its close
 * button puts another factory fragment into the same place.
 */
package com.galmevio.shifu.view.fragment.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.presenter.impl.OrdersBasketPresenter
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.event_manager.callback.CheckBasket
import com.galmevio.shifu.view.fragment.impl.factory.FragmentFactory
import com.galmevio.shifu.view.utils.TextHelper
import com.github.salomonbrys.kodein.instance
import org.greenrobot.eventbus.EventBus

/**
 * Formats a price as TextHelper's formatted number, then a space, then the currency string.
 */
private fun Fragment.price(value: Double) = "${TextHelper.getInstance().formatDoubleToPriceString(value)} ${getString(R.string.currency)}"

/** The basket's lines: more, less, remove, and change the modifiers of a line. */
class BasketProductsFragment : Fragment(R.layout.fragment_basket_products) {
    private val presenter: OrdersBasketPresenter = KodeinX.kodein.instance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws the current list at once, then again on every LiveData emission while the view
        // exists.
        show(presenter.purchases)
        presenter.productsLiveData.observe(viewLifecycleOwner) { show(it) }
    }

    private fun show(products: List<Product>) {
        // Returns early when the view is gone, since there is nothing to draw into.
        val list = view?.findViewById<LinearLayout>(R.id.basket_lines) ?: return
        // Every call rebuilds all rows, so each row's listeners hold the Product objects of the
        // latest list.
        list.removeAllViews()
        products.forEach { product ->
            list.addView(LayoutInflater.from(requireContext()).inflate(R.layout.item_basket_product, list, false).apply {
                // Shows the name followed by every chosen modifier, loose or in a group, whose
                // amount is above 0. For a line with cheese at 1 and sauce at 0, the text is the
                // line's name, then cheese.
                findViewById<TextView>(R.id.line_name).text = (listOf(product.name) +
                        (product.modifiers + product.groupModifiers.flatMap { it.modifiers }).filter { it.amount > 0 }.map { it.name })
                        .joinToString(", ")
                findViewById<TextView>(R.id.line_amount).text = product.amount.toString()
                findViewById<TextView>(R.id.line_price).text = price(product.priceForQuantity)
                // Lines that are not changeable show no plus, minus or remove buttons, and no
                // change button either.
                val editable = if (product.changeable) View.VISIBLE else View.GONE
                listOf(R.id.line_plus, R.id.line_minus, R.id.line_remove).forEach { findViewById<View>(it).visibility = editable }
                findViewById<View>(R.id.line_change).visibility = if (product.changeable && product.hasModifications()) View.VISIBLE else View.GONE
                findViewById<View>(R.id.line_plus).setOnClickListener {
                    presenter.basketUseCase.addProduct(product, false)
                    presenter.onItemBtnPlusClick(product)
                }
                findViewById<View>(R.id.line_minus).setOnClickListener {
                    // Above one unit, the amount drops by one and the line is saved. At one unit,
                    // the line is removed instead: amount 2 becomes 1, while amount 1 leaves the
                    // basket.
                    if (product.amount > 1) {
                        product.amount -= 1
                        presenter.basketUseCase.updateProductDB(product)
                    } else presenter.basketUseCase.removeOnceProduct(product)
                    presenter.onItemBtnMinusClick(product)
                    // Posted after the basket has changed, for subscribers that check the basket's
                    // state.
                    EventBus.getDefault().post(CheckBasket())
                }
                findViewById<View>(R.id.line_remove).setOnClickListener {
                    // Uses the same call the minus button makes at one unit, whatever the line's
                    // amount.
                    presenter.basketUseCase.removeOnceProduct(product)
                    presenter.onItemBtnRemoveClick(product)
                    EventBus.getDefault().post(CheckBasket())
                }
                findViewById<View>(R.id.line_change).setOnClickListener { presenter.onBtnChangeClick(product) }
            })
        }
    }
}

/** Products offered in the basket, each with an add button: the additional ones or the sauces. */
class OfferProductsFragment : Fragment(R.layout.fragment_offer_products) {
    private val presenter: OrdersBasketPresenter = KodeinX.kodein.instance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val catalogue = presenter.getmProductListSingleton()
        // Only SAUCES picks the sauces; ADDITIONAL and any other kind go through
        // getAdditionalProducts.
        val products = if (requireArguments().getInt(KIND) == SAUCES) catalogue.sousProducts
        else presenter.getAdditionalProducts(catalogue.additionalProducts)
        val list = view.findViewById<LinearLayout>(R.id.offer_list)
        products.forEach { product ->
            list.addView(LayoutInflater.from(requireContext()).inflate(R.layout.item_product, list, false).apply {
                findViewById<TextView>(R.id.product_name).text = product.name
                findViewById<TextView>(R.id.product_price).text = price(product.price)
                // Offer rows reuse the product row layout but hide its wish checkbox.
                findViewById<View>(R.id.product_wish).visibility = View.GONE
                findViewById<View>(R.id.product_add).setOnClickListener {
                    presenter.basketUseCase.addProduct(product, false)
                    presenter.onItemBtnPlusClick(product)
                }
            })
        }
        view.findViewById<View>(R.id.offer_close).setOnClickListener {
            // Replaces this panel in additionalProductsPlace with the fragment the factory makes
            // for 36.
            BaseActivity.showFragment(requireActivity(), FragmentFactory.getInstance().createFragment(36), R.id.additionalProductsPlace, null, false)
        }
    }

    companion object {
        private const val KIND = "kind"
        const val ADDITIONAL = 35
        const val SAUCES = 38

        /**
         * The kind travels in the arguments, and requireArguments throws if the fragment was made
         * without newInstance.
         */
        fun newInstance(kind: Int) = OfferProductsFragment().apply { arguments = bundleOf(KIND to kind) }
    }
}
