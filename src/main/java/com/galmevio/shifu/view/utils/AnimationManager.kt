package com.galmevio.shifu.view.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object AnimationManager {
    private const val STEPS = 10L

    /** Counts from one sum to another in ten steps of 30 ms, ending on the exact target. */
    fun runSumAnimation(from: Double, to: Double, onValue: (Double) -> Unit): Disposable =
            Observable.intervalRange(1, STEPS, 0, 30, TimeUnit.MILLISECONDS)
                    .map { step -> if (step == STEPS) to else from + (to - from) * step / STEPS }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onValue(it) }
}
