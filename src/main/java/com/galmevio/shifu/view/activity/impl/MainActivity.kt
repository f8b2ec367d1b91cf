package com.galmevio.shifu.view.activity.impl

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.galmevio.shifu.R
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment
import com.galmevio.shifu.view.fragment.impl.ProductDetailsFragment
import com.galmevio.shifu.view.fragment.impl.SplashLoading
import com.galmevio.shifu.view.fragment.impl.factory.FragmentFactory

/** The launcher and the container of the main screens: splash, menu, basket, settings. */
class MainActivity : BaseActivity() {

    val containerId: Int = R.id.container

    /** The screen (a FragmentFactory id) to show over the menu after the next load, such as after signing in. */
    object FirstFragmentIdHolder {
        private var fragmentId = 0

        @JvmStatic
        fun setFirstFragmentId(id: Int) {
            fragmentId = id
        }

        /** The id set, once: reading clears it. */
        fun takeFirstFragmentId(): Int = fragmentId.also { fragmentId = 0 }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) restart()
    }

    /** A push tapped or a sign-in finished while the app runs: load again. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        restart()
    }

    /** Loads everything again through the splash, over an emptied back stack. */
    fun restart() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showFragment(this, SplashLoading(), containerId, null, false)
    }

    /** The menu, with the screen FirstFragmentIdHolder names on top of it. */
    fun showMainScreen() {
        showFragment(this, MainDrawerFragment(), containerId, null, false)
        FirstFragmentIdHolder.takeFirstFragmentId().takeIf { it != 0 }?.let {
            showFragment(this, FragmentFactory.getInstance().createFragment(it), containerId, null, true)
        }
    }

    fun showProductDetailsFragment(product: Product) =
            showFragment(this, ProductDetailsFragment.newInstance(product.id), containerId, null, true)
}
