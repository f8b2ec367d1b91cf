package com.galmevio.shifu.data.utils

import android.util.Log
import com.google.gson.Gson

/** The app's log. Crash reports go to the error log, as no crash-report service is linked. */
object AppLogger {
    private const val TAG = "Shifu"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun i(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logErr(message: String?) {
        Log.e(TAG, message.toString())
    }

    @JvmStatic
    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun toCrashlytics(throwable: Throwable) = toCrashlytics("", throwable)

    @JvmStatic
    fun toCrashlytics(message: String, throwable: Throwable) {
        Log.e(TAG, "crash report: $message", throwable)
    }

    @JvmStatic
    fun asJson(value: Any?) {
        Log.d(TAG, Gson().toJson(value))
    }
}

/** Tells UI tests that the app has settled: reset() once the catalogue shows. */
object IdlingUtil {
    @Volatile
    var isIdle = false

    fun reset() {
        isIdle = true
    }
}
