package com.galmevio.shifu.view.fragment.impl

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.event_manager.callback.EventGetProduct
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance

/** A product's details, and adding it to the basket. */
class ProductDetailsFragment : Fragment(R.layout.fragment_product_details) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val product = EventGetProduct.getProduct(requireArguments().getString(PRODUCT_ID) ?: "") ?: return
        val constants: Constants = KodeinX.kodein.instance()
        view.findViewById<TextView>(R.id.details_name).text = product.name
        view.findViewById<TextView>(R.id.details_description).text =
                constants.descriptionProducts[product.id] ?: product.description.joinToString("\n")
        view.findViewById<TextView>(R.id.details_price).text =
                "${TextHelper.getInstance().formatDoubleToPriceString(product.price)} ${getString(R.string.currency)}"
        view.findViewById<View>(R.id.details_add).setOnClickListener {
            KodeinX.kodein.instance<BasketUseCase>().addProduct(product, false)
            KodeinX.kodein.instance<EventManager>().apply {
                notifyThatProductAdded()
                notifyTotalSumHasChanged()
            }
        }
    }

    companion object {
        private const val PRODUCT_ID = "product_id"

        fun newInstance(productId: String?) = ProductDetailsFragment().apply { arguments = bundleOf(PRODUCT_ID to productId) }
    }
}
