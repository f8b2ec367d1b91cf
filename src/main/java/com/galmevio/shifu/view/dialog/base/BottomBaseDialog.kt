/*
 * A bottom sheet whose parts stay as the layout has them until a setter fills one, which also
 * makes that part visible. The layout is set at construction so every setter can find its views.
 * setImage loads the picture off the main thread, and each button calls its listener and then
 * dismisses the sheet.
 */
package com.galmevio.shifu.view.dialog.base

import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.galmevio.shifu.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL

/** A bottom sheet with an optional picture (with text on it), a title, a message and two buttons. */
class BottomBaseDialog(context: Context) : BottomSheetDialog(context) {

    init {
        // This must run before any setter: the setters look views up with !! and would throw if
        // the layout were not set.
        setContentView(R.layout.dialog_bottom_base)
    }

    /**
     * Shared by the text setters: it sets the text and shows the view, so setting a null title
     * shows an empty title view.
     */
    private fun text(id: Int, text: CharSequence?) = findViewById<TextView>(id)!!.apply {
        this.text = text
        visibility = View.VISIBLE
    }

    /**
     * The title goes into the layout's title view, not the window title of the base dialog.
     */
    override fun setTitle(title: CharSequence?) {
        text(R.id.bottom_dialog_title, title)
    }

    fun setMessage(@StringRes text: Int) = setMessage(context.getString(text))

    fun setMessage(text: String) = text(R.id.bottom_dialog_message, text)

    /**
     * The picture block is shown along with the text, whether or not an image has been set.
     */
    fun setTextIntoImage(text: String) {
        findViewById<View>(R.id.bottom_dialog_picture)!!.visibility = View.VISIBLE
        text(R.id.bottom_dialog_image_text, text)
    }

    /** Shows the picture at url once it has loaded. */
    fun setImage(url: String) {
        val image = findViewById<ImageView>(R.id.bottom_dialog_image)!!
        findViewById<View>(R.id.bottom_dialog_picture)!!.visibility = View.VISIBLE
        // The stream is opened and decoded on an io thread, and the bitmap is set on the main
        // thread. Any failure goes to the empty error handler, which leaves the image view as it
        // was.
        Single.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ image.setImageBitmap(it) }, {})
    }

    fun setNegativeButton(@StringRes text: Int, listener: DialogInterface.OnClickListener?) =
            button(R.id.bottom_dialog_negative, text, listener, DialogInterface.BUTTON_NEGATIVE)

    fun setPositiveButton(@StringRes text: Int, listener: DialogInterface.OnClickListener? = null) =
            button(R.id.bottom_dialog_positive, text, listener, DialogInterface.BUTTON_POSITIVE)

    /**
     * The listener, if any, gets this dialog and the DialogInterface button constant. dismiss
     * follows in either case.
     */
    private fun button(id: Int, @StringRes text: Int, listener: DialogInterface.OnClickListener?, which: Int) {
        findViewById<Button>(id)!!.apply {
            setText(text)
            visibility = View.VISIBLE
            setOnClickListener {
                listener?.onClick(this@BottomBaseDialog, which)
                dismiss()
            }
        }
    }
}
