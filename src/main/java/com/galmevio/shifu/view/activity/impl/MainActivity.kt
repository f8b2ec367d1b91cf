package com.galmevio.shifu.view.activity.impl

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.notification.notification.Alarms
import com.galmevio.shifu.notification.utils.PushNotificationUtil
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.event_manager.callback.EventGetProduct
import com.galmevio.shifu.view.event_manager.callback.EventNavigateToMenu
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment
import com.galmevio.shifu.view.fragment.impl.ProductDetailsFragment
import com.galmevio.shifu.view.fragment.impl.SplashLoading
import com.galmevio.shifu.view.fragment.impl.factory.FragmentFactory
import com.github.salomonbrys.kodein.instance
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        if (savedInstanceState == null) {
            takePushExtras(intent)
            restart()
        }
    }

    /** A push tapped or a sign-in finished while the app runs: load again. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        takePushExtras(intent)
        restart()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /** Back to the menu from the screens opened over it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavigateToMenu(event: EventNavigateToMenu) = supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

    /** The app is left: a basket with food in it is reminded of later, an empty one is not. */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
        if (KodeinX.kodein.instance<BasketUseCase>().productList.isNotEmpty()) Alarms.scheduleBasketReminder(this)
        else Alarms.cancelBasketReminder(this)
    }

    /**
     * A tapped push or basket reminder: what the next load opens (the push's product, the push list or the
     * basket). The extras are emptied, so they are taken once.
     */
    private fun takePushExtras(intent: Intent) {
        val extras = intent.extras ?: return
        if (PushNotificationUtil.checkIsProductNotification(extras)) PushNotificationUtil.productId = PushNotificationUtil.getProductId(extras)
        if (PushNotificationUtil.checkIsActionNotification(extras)) PushNotificationUtil.openPushNotificationList = true
        if (extras.getString("basket") != null) FirstFragmentIdHolder.setFirstFragmentId(BASKET_FRAGMENT_ID)
        PushNotificationUtil.cleanBundle(extras)
        intent.replaceExtras(extras)
    }

    /** Loads everything again through the splash, over an emptied back stack. */
    fun restart() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showFragment(this, SplashLoading(), containerId, null, false)
    }

    /** The menu, with a push's product or the screen FirstFragmentIdHolder names on top of it. */
    fun showMainScreen() {
        showFragment(this, MainDrawerFragment(), containerId, null, false)
        // The splash's event for a push's product comes before the menu is up to take it.
        PushNotificationUtil.productId?.let { EventGetProduct.getProduct(it) }?.let { showProductDetailsFragment(it) }
        FirstFragmentIdHolder.takeFirstFragmentId().takeIf { it != 0 }?.let {
            showFragment(this, FragmentFactory.getInstance().createFragment(it), containerId, null, true)
        }
    }

    fun showProductDetailsFragment(product: Product) =
            showFragment(this, ProductDetailsFragment.newInstance(product.id), containerId, null, true)

    companion object {
        /** The basket screen's FragmentFactory id. */
        const val BASKET_FRAGMENT_ID = 6

        /** The basket reminder while the app is in front. */
        @JvmStatic
        fun generateBasketPush(context: Context) =
                Toast.makeText(context, R.string.food_is_in_the_basket, Toast.LENGTH_LONG).show()
    }
}
