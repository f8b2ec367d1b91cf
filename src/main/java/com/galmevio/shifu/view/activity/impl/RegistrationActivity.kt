/*
 * Hosts the sign-in flow by placing its first fragment into the container of the activity_main
 * layout.
 */
package com.galmevio.shifu.view.activity.impl

import android.os.Bundle
import com.galmevio.shifu.R
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.fragment.impl.SendConfirmationCodeFragment

/** Sign-in, opened over MainActivity: SendConfirmationCodeFragment. */
class RegistrationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) showFragment(this, SendConfirmationCodeFragment(), R.id.container, null, false)
    }
}
