/*
 * A full-screen dialog that shows tabbed spot pages in a ViewPager2 and waits for one page to
 * report a chosen DeliveryTerminal through the fragment result API. The companion pairs a single
 * key with either a listener or a result bundle, so the sender and the receiver cannot disagree on
 * the key. On a result, the dialog passes the terminal to the callback and then dismisses itself.
 */
package com.galmevio.shifu.view.dialog.selectspotmap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.extensions.FragmentExtensions.showBackButton
import com.galmevio.shifu.view.customView.CollapseLayoutCenteredTitleToolbar
import com.galmevio.shifu.view.dialog.SelectSpotDialog

class SelectSpotMapDialog(private val listener: SelectSpotDialog.SpotSelectedListener? = null) :
    DialogFragment(R.layout.dialog_select_spot_map) {

    /** Re-created by the framework without arguments, the dialog reports to the fragment that shows it. */
    val callback get() = listener ?: parentFragment as SelectSpotDialog.SpotSelectedListener

    companion object {
        private const val ARG_SPOT_SELECT = "spot_select"
        /**
         * A missing parcelable becomes an empty DeliveryTerminal, so the callback never receives
         * null.
         */
        fun createSelectResultListener(callback: (DeliveryTerminal) -> Unit): Pair<String, FragmentResultListener> =
            ARG_SPOT_SELECT to FragmentResultListener { _, bundle ->
                callback(bundle.getParcelable<DeliveryTerminal>(ARG_SPOT_SELECT) ?: DeliveryTerminal())
            }

        /**
         * The same string is used as both the request key and the bundle key. Pass the pair's
         * first value to setFragmentResult and its second as the bundle.
         */
        fun createSelectResult(spot: DeliveryTerminal): Pair<String, Bundle> =
            ARG_SPOT_SELECT to bundleOf(ARG_SPOT_SELECT to spot)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, args: Bundle?,
    ): View =
        inflater.inflate(R.layout.dialog_select_spot_map, null, false)

    override fun onStart() {
        super.onStart()
        // A local copy lets the nullable dialog property be smart-cast.
        val dialog = dialog
        if (dialog != null) {
            // The size is set in onStart, after super, because the dialog's window exists by then.
            // Without it, the dialog keeps its default wrap size.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showBackButton(requireView().findViewById<CollapseLayoutCenteredTitleToolbar>(R.id.toolbar))
        val adapter = ContactsFragmentStatePagerAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        // The mediator reads tab titles from the adapter. It is attached only after the adapter is
        // set, since attach fails without one.
        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.viewPager)
        ) { tab, position ->
            tab.text = adapter.getTitle(view.context, position)
        }.attach()
        // The callback is resolved only when a result arrives. A parent fragment that does not
        // implement the listener fails at that moment, not when the dialog is created.
        val listener = createSelectResultListener {
            callback.onSpotSelected(it)
            dialog?.dismiss()
        }
        // The listener is tied to this fragment's lifecycle, so results are delivered only while
        // it is started, and it is removed once it is destroyed.
        childFragmentManager.setFragmentResultListener(listener.first, this, listener.second)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home id comes from the back button enabled on the toolbar.
            android.R.id.home -> {
                dialog?.dismiss()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
