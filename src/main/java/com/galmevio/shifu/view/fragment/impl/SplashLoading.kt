/*
 * Shows the start screen and hands its work to a presenter built from nine injected instances.
 * Creating the view binds the presenter and starts the version check, and destroying the view
 * unbinds it. The public methods take no part in that lifecycle: they replace the progress
 * indicator with a message, show a toast, offer an update or retry dialog, start loading data, or
 * move on to the main screen.
 */
package com.galmevio.shifu.view.fragment.impl

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.presenter.impl.SplashLoadingPresenter
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.github.salomonbrys.kodein.instance

/** The start screen: checks the version, then loads settings and the catalogue. */
class SplashLoading : Fragment(R.layout.fragment_splash) {

    /**
     * Built when the fragment is constructed; each instance() resolves one constructor parameter
     * from the Kodein graph by its type.
     */
    private val presenter = with(KodeinX.kodein) {
        SplashLoadingPresenter(instance(), instance(), instance(), instance(), instance(), instance(), instance(), instance(), instance())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is set before the check starts, so the presenter has a screen to report to.
        presenter.setView(this)
        presenter.checkCurrentVersion()
    }

    override fun onDestroyView() {
        // Unbinding comes before super so the presenter holds no reference to a screen whose views
        // are being torn down.
        presenter.unbindView()
        super.onDestroyView()
    }

    private fun showMessage(text: String) {
        // requireView throws once the view is destroyed, so this may only run while the screen
        // exists.
        requireView().findViewById<View>(R.id.splash_progress).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.splash_message).text = text
    }

    fun showAppBlockedView() = showMessage(getString(R.string.app_blocked))

    fun showErrorMsg(message: String) = showMessage(message)

    fun showNoAvailableDeliveryTerminalMsg() = showMessage(getString(R.string.no_available_spot))

    fun showOrderNotAvailableMsg() = Toast.makeText(requireContext(), R.string.order_not_available, Toast.LENGTH_LONG).show()

    fun showAlertUpdateControl(url: String, description: String?) {
        // It cannot be cancelled, so the update button, which opens the url, is the only way to
        // close it.
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.update_title)
                .setMessage(description)
                .setCancelable(false)
                .setPositiveButton(R.string.update) { _, _ -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                .show()
    }

    /**
     * A retry starts again from the version check, not from the step that failed.
     */
    fun showErrorAlert() {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.loading_error)
                .setCancelable(false)
                .setPositiveButton(R.string.retry) { _, _ -> presenter.checkCurrentVersion() }
                .show()
    }

    fun loadData() {
        presenter.resetScrollState()
        presenter.getDescriptionsForProducts()
        presenter.getSettingsToProject()
    }

    /**
     * The cast throws if the host activity is not a MainActivity.
     */
    fun showProductList() = (requireActivity() as MainActivity).showMainScreen()
}
