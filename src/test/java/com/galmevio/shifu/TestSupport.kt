package com.galmevio.shifu

import android.os.Looper
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseSettings
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import io.reactivex.Single
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds; network results arrive on other threads first. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        Thread.sleep(10)
    }
}

/** The value of a Single whose result is delivered on the main thread. */
fun <T : Any> await(single: Single<T>): T {
    var result: Result<T>? = null
    single.subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
    waitUntil { result != null }
    return result!!.getOrThrow()
}

/** Resets the stand-in backend to its seed and loads its settings into Constants. */
fun loadSettings(): Constants {
    TestBackend.reset()
    val constants: Constants = KodeinX.kodein.instance()
    constants.settings = await(KodeinX.kodein.instance<IFirebaseSettings>().settings().firstOrError())
    return constants
}

/** The texts a view tree shows, in layout order. */
fun android.view.View.texts(): List<String> = when {
    visibility != android.view.View.VISIBLE -> listOf()
    this is android.widget.TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> listOf()
}

/**
 * Runs block and waits until count failures that match have been logged by the app or left
 * unhandled; returns the unhandled ones, which RxJava's global handler would crash the app with.
 */
fun unhandledRxErrors(count: Int, failure: (Throwable) -> Boolean, block: () -> Unit): List<Throwable> {
    val errors = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
    io.reactivex.plugins.RxJavaPlugins.setErrorHandler { errors += it }
    try {
        block()
        waitUntil { (errors.map { it.cause ?: it } + org.robolectric.shadows.ShadowLog.getLogs().mapNotNull { it.throwable }).count(failure) >= count }
    } finally {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null)
    }
    return errors
}

/** Starts the launcher and waits until the splash has given way to the menu. */
fun launchToMenu(): com.galmevio.shifu.view.activity.impl.MainActivity {
    val activity = org.robolectric.Robolectric.buildActivity(com.galmevio.shifu.view.activity.impl.MainActivity::class.java).setup().get()
    waitUntil { activity.supportFragmentManager.fragments.any { it is com.galmevio.shifu.view.fragment.impl.MainDrawerFragment } }
    return activity
}
