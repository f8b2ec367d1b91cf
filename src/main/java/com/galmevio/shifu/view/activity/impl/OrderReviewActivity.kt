package com.galmevio.shifu.view.activity.impl

import android.os.Bundle
import android.widget.TextView
import com.galmevio.shifu.R
import com.galmevio.shifu.view.activity.base.BaseActivity

/** The review of an order, opened by the review reminder: shows the order it is for. */
class OrderReviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = getString(R.string.review_of_order, intent.getStringExtra("order_id").orEmpty()) })
    }
}
