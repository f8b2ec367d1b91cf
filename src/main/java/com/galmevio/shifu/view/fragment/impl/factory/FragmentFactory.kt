package com.galmevio.shifu.view.fragment.impl.factory

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.galmevio.shifu.view.fragment.impl.BasketProductsFragment
import com.galmevio.shifu.view.fragment.impl.OfferProductsFragment
import com.galmevio.shifu.view.fragment.impl.OrdersBasketFragment

/**
 * Makes the app's screens by their ids: 6 the basket, 16 the basket with its extra-products offer
 * closed (after signing in), 36 the basket's lines, 35 and 38 its offers of additional products
 * and of sauces.
 */
class FragmentFactory private constructor() {

    fun createFragment(id: Int): Fragment = when (id) {
        6, 16 -> OrdersBasketFragment().apply { arguments = bundleOf("isClose" to (id == 16)) }
        35 -> OfferProductsFragment.newInstance(OfferProductsFragment.ADDITIONAL)
        36 -> BasketProductsFragment()
        38 -> OfferProductsFragment.newInstance(OfferProductsFragment.SAUCES)
        else -> throw IllegalArgumentException("No screen with id $id")
    }

    companion object {
        private val instance = FragmentFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
