/*
 * Base for fragments that inflate a layout given by setLayoutRes. onCreateView inflates it, binds
 * the ButterKnife views, and then calls inject and init in that order. onDestroyView undoes the
 * binding and closes any progress dialog. Subclasses also get helpers for a single progress
 * dialog, hiding the keyboard and showing a long snackbar.
 */
package com.galmevio.shifu.view.fragment.base

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.galmevio.shifu.R
import com.google.android.material.snackbar.Snackbar

/** A screen with a layout, ButterKnife bindings made before init(v), and a progress dialog. */
abstract class BaseFragment : Fragment() {
    private var unbinder: Unbinder? = null
    private var progress: ProgressDialog? = null

    abstract fun setLayoutRes(): Int

    abstract fun inject()

    abstract fun init(v: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(setLayoutRes(), container, false).also {
                // Binding comes first so that inject and init can use the bound fields.
                unbinder = ButterKnife.bind(this, it)
                inject()
                init(it)
            }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is closed together with the view so it does not outlive it. Unbinding then
        // clears the ButterKnife references.
        hideProgress()
        unbinder?.unbind()
        unbinder = null
    }

    fun showProgress() {
        // A second call while a dialog is open does nothing, so one hideProgress closes it.
        if (progress == null) progress = ProgressDialog.show(requireContext(), null, getString(R.string.loadings), true)
    }

    fun hideProgress() {
        progress?.dismiss()
        progress = null
    }

    fun hideKeyboard() {
        // With no focused view in the activity there is no window token to use, and nothing
        // happens.
        val view = activity?.currentFocus ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSnackBar(view: View, text: String) = Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
}
