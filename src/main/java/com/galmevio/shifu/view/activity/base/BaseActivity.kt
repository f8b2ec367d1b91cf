/*
 * Shared activity helpers: runActivity starts another activity and can finish this one, and
 * showFragment swaps a fragment into a container.
 */
package com.galmevio.shifu.view.activity.base

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The app's activities: starting others and putting fragments into containers. */
open class BaseActivity : AppCompatActivity() {

    fun runActivity(cls: Class<*>, finishCurrent: Boolean) {
        startActivity(Intent(this, cls))
        if (finishCurrent) finish()
    }

    companion object {
        @JvmStatic
        fun showFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int, tag: String?, addToBackStack: Boolean) {
            // replace removes whatever the container holds, the tag doubles as the back-stack
            // name, and commit runs asynchronously.
            activity.supportFragmentManager.beginTransaction().replace(containerId, fragment, tag).apply {
                if (addToBackStack) addToBackStack(tag)
            }.commit()
        }
    }
}
