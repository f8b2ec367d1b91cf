/*
 * Each show() builds a new alert from the spots given at construction; nothing is kept between
 * calls.
 */
package com.galmevio.shifu.view.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal

/** Picks a spot from a list; the chosen one goes to the listener. */
class SelectSpotDialog(private val context: Context, private val spots: List<DeliveryTerminal>,
                       private val selected: DeliveryTerminal?, private val listener: SpotSelectedListener) {

    interface SpotSelectedListener {
        fun onSpotSelected(spot: DeliveryTerminal)
    }

    fun show() {
        AlertDialog.Builder(context)
                .setTitle(R.string.choose_spot)
                .setSingleChoiceItems(spots.map { it.name }.toTypedArray(), spots.indexOfFirst { it.id == selected?.id }) { dialog, which ->
                    dialog.dismiss()
                    // which indexes spots directly, because the names were mapped in the same
                    // order.
                    listener.onSpotSelected(spots[which])
                }
                .show()
    }
}
