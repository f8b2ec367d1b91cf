/*
 * Shows the stored push notifications as a plain text list, one row per entry of PushHistory.all,
 * drawn from each entry's toString.
 */
package com.galmevio.shifu.view.activity.impl

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.galmevio.shifu.notification.utils.PushHistory
import com.galmevio.shifu.view.activity.base.BaseActivity

/** The list of received push notifications. */
class PushNotificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(com.galmevio.shifu.R.string.push_notifications)
        setContentView(ListView(this).apply {
            // The history is read once here, so notifications that arrive while the screen is open
            // appear only when it is created again.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, PushHistory.all(context))
        })
    }
}
