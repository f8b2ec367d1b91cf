package com.galmevio.shifu.view.activity.impl

import android.os.Bundle
import com.galmevio.shifu.view.activity.base.BaseActivity

/** The list of received push notifications. */
class PushNotificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(com.galmevio.shifu.R.string.push_notifications)
    }
}
