/*
 * Lets the user re-pick the modifiers of one basket line. newIntent passes the line as its index
 * in the basket list. A copy of that line is what the screen edits: one radio group per modifier
 * group and one checkbox per loose modifier. Pressing apply adds the copy to the basket once for
 * each unit of the old line.
 */
package com.galmevio.shifu.view.activity.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.github.salomonbrys.kodein.instance

/**
 * Changes the modifiers of a basket line: the line's units go into the basket again with the
 * chosen modifiers, and the screen returns RESULT_OK for the basket to take out the old line.
 */
class ProductModifierActivity : BaseActivity() {
    private val basket: BasketUseCase = KodeinX.kodein.instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_modifier)
        // An index of -1 (the default, or what indexOf gives for a product not in the basket) or
        // one past the end yields null, and the screen closes at once.
        val line = basket.productList.getOrNull(intent.getIntExtra(LINE, -1)) ?: return finish()
        // The copy, not the line itself, receives the edits. Its amount is set to 0 before it is
        // handed to addProduct.
        val changed = Product(line).apply { amount = 0 }
        val list = findViewById<LinearLayout>(R.id.modifier_list)
        list.addView(TextView(this).apply { text = line.name })
        changed.groupModifiers.forEach { group ->
            list.addView(TextView(this).apply { text = group.name })
            list.addView(RadioGroup(this).apply {
                // A RadioGroup keeps one button checked: checking another unchecks the previous
                // one, whose listener then sets that modifier back to 0.
                group.modifiers.forEach { modifier ->
                    addView(RadioButton(context).apply {
                        text = modifier.name
                        // The checked state is set before the listener is attached, so building
                        // the screen writes nothing. A modifier at 2 stays 2 until it is toggled,
                        // and then becomes 1 or 0.
                        isChecked = modifier.amount > 0
                        setOnCheckedChangeListener { _, checked -> modifier.amount = if (checked) 1 else 0 }
                    })
                }
            })
        }
        changed.modifiers.forEach { modifier ->
            list.addView(CheckBox(this).apply {
                text = modifier.name
                isChecked = modifier.amount > 0
                setOnCheckedChangeListener { _, checked -> modifier.amount = if (checked) 1 else 0 }
            })
        }
        findViewById<android.view.View>(R.id.modifier_apply).setOnClickListener {
            // The line's amount is read at click time: a line of 3 units gives three addProduct
            // calls with the copy.
            repeat(line.amount) { basket.addProduct(changed, false) }
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        private const val LINE = "line"

        fun newIntent(context: Context, product: Product): Intent =
                Intent(context, ProductModifierActivity::class.java)
                        .putExtra(LINE, KodeinX.kodein.instance<BasketUseCase>().productList.indexOf(product))
    }
}
