package com.galmevio.shifu

import butterknife.internal.DebouncingOnClickListener
import org.greenrobot.eventbus.EventBus
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The app under Robolectric (robolectric.properties): each test starts with a fresh EventBus and
 * ButterKnife's click gate open, as those statics would otherwise carry one test's subscribers and
 * pending state into the next.
 */
class TestApp : App(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }

    override fun prepareTest(test: Any) = Unit

    override fun afterTest(method: Method) = Unit
}
