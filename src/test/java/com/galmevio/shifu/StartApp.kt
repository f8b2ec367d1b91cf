package com.galmevio.shifu

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The README's start command: the stand-in backend and the launcher in Robolectric, printing the screens. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("Stand-in backend: " + TestBackend.start())
        val activity = launchToMenu()
        println("== The menu ==")
        activity.window.decorView.texts().forEach { println(it) }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("== On top: a dialog ==")
            dialog.window!!.decorView.texts().forEach { println(it) }
        }
    }
}
