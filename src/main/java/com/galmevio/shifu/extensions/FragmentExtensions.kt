package com.galmevio.shifu.extensions

import androidx.appcompat.view.menu.ActionMenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

object FragmentExtensions {
    /** Shows the back arrow; a tap reaches the fragment as its home menu item. */
    fun Fragment.showBackButton(toolbar: Toolbar?) {
        toolbar ?: return
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
        toolbar.setNavigationOnClickListener {
            onOptionsItemSelected(ActionMenuItem(requireContext(), 0, android.R.id.home, 0, 0, null))
        }
    }
}

object ViewModelExtensions {
    /** The fragment's view model, kept by the owner ownerProducer gives. */
    inline fun <reified VM : ViewModel> Fragment.viewModels(noinline ownerProducer: () -> ViewModelStoreOwner = { this }): Lazy<VM> =
            lazy { ViewModelProvider(ownerProducer()).get(VM::class.java) }
}

object MenuExtensions {
    /** Tints every item's icon and title. */
    fun android.view.Menu.setItemsColor(color: Int) {
        for (i in 0 until size()) getItem(i).apply {
            icon?.mutate()?.setTint(color)
            title = android.text.SpannableString(title).apply {
                setSpan(android.text.style.ForegroundColorSpan(color), 0, length, 0)
            }
        }
    }
}
