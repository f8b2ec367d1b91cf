/*
 * Wraps AlertDialog for one-button and two-button messages and reports the pressed button to the
 * optional callback.
 */
package com.galmevio.shifu.view.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Plain alerts; the callback learns which button was pressed (true for the positive one). */
class ShowAlert(private val callback: AlertCallback?) {

    interface AlertCallback {
        fun onSuccess(mBoolean: Boolean)
    }

    /**
     * With a null callback the buttons only close the dialog.
     */
    fun showCustomAlert(activity: Activity, message: String?, positive: String, negative: String) {
        AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positive) { _, _ -> callback?.onSuccess(true) }
                .setNegativeButton(negative) { _, _ -> callback?.onSuccess(false) }
                .show()
    }

    /**
     * The two-argument form behaves the same as showAlertOk.
     */
    fun showCustomAlert(activity: Activity, message: String?) = showAlertOk(activity, message)

    /**
     * The only button reports true, so this alert never passes false. Closing it with back calls
     * nothing.
     */
    fun showAlertOk(activity: Activity, message: String?) {
        AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> callback?.onSuccess(true) }
                .show()
    }
}
