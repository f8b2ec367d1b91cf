/*
 * Small view helpers for the basket screens. BonusesViewBonusController looks up the bonus row's
 * views once under a given root and sets their text, visibility and alignment. FlexibleToolbar
 * only defines a click callback interface. PromoCodeInputView talks to the rest of the app over
 * the default EventBus in both directions: its button posts apply or delete events, and
 * EventPromoCodeInput events set how it looks. It receives those events only while attached to a
 * window.
 */
package com.galmevio.shifu.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.galmevio.shifu.R
import com.galmevio.shifu.view.event_manager.callback.BtnApplyPromoCodeEvent
import com.galmevio.shifu.view.event_manager.callback.BtnDeletePromoCodeEvent
import com.galmevio.shifu.view.event_manager.callback.EventPromoCodeInput
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The bonus (or discount) row of a screen. */
class BonusesViewBonusController(root: View) {
    /**
     * All three views must exist under root, or the non-null lookups fail when the controller is
     * built.
     */
    private val row: View = root.findViewById(R.id.bonuses_row)
    private val title: TextView = root.findViewById(R.id.bonuses_title)
    private val amount: TextView = root.findViewById(R.id.bonuses_amount)

    fun setVisibility(visibility: Int) {
        row.visibility = visibility
    }

    fun setGravityEnd() {
        amount.gravity = Gravity.END
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun setAmount(text: String) {
        amount.text = text
    }
}

/** Toolbars whose items report events by type. */
class FlexibleToolbar {
    interface OnToolbarEventObserver {
        fun onToolbarItemClick(eventType: Int)
    }
}

/**
 * The promo-code input of the basket, shown as EventManager asks: the button applies the typed
 * code or, once a code is active, deletes it.
 */
class PromoCodeInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Mirrors isActivated of the last EventPromoCodeInput and decides which event the button
     * posts. It is false until the first event arrives.
     */
    private var activated = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The typed code is read at click time and trimmed, so " ABC " is posted as "ABC".
        findViewById<View>(R.id.promo_code_button).setOnClickListener {
            EventBus.getDefault().post(
                    if (activated) BtnDeletePromoCodeEvent()
                    else BtnApplyPromoCodeEvent(findViewById<EditText>(R.id.promo_code_edit).text.toString().trim()))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attach and detach, so an event posted while the view is detached
        // is not received and its state is missed.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPromoCodeInput(event: EventPromoCodeInput) {
        visibility = if (event.visible) View.VISIBLE else View.GONE
        activated = event.isActivated
        findViewById<EditText>(R.id.promo_code_edit).apply {
            // The field is cleared only for a null code. A non-null code leaves the typed text as
            // it is; the code is not written into the field.
            if (event.promoCode == null) setText("")
            // The field is editable only when no code is active and no request is in progress. The
            // event from hidePromoCodeInput (all flags false) hides the view but leaves the field
            // enabled.
            isEnabled = !event.isActivated && !event.isProgress
        }
        findViewById<TextView>(R.id.promo_code_button).setText(if (event.isActivated) R.string.promo_code_delete else R.string.promo_code_apply)
        findViewById<View>(R.id.promo_code_progress).visibility = if (event.isProgress) View.VISIBLE else View.GONE
        findViewById<View>(R.id.promo_code_error).visibility = if (event.isError) View.VISIBLE else View.GONE
    }
}
