package com.galmevio.shifu.data.net.rxjava

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds subscriptions, some of them under an id. dispose() cancels everything held and the
 * container stays usable for new subscriptions.
 */
class RxCompositeDisposable {
    private val disposables = CompositeDisposable()
    private val keyed = HashMap<Int, Disposable>()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun add(disposable: Disposable, id: Int) {
        keyed[id] = disposable
        disposables.add(disposable)
    }

    /** True while the subscription held under id is still running. */
    fun contains(id: Int): Boolean = keyed[id]?.isDisposed == false

    fun dispose() {
        disposables.clear()
        keyed.clear()
    }
}

/** Subscriptions that outlive one screen, such as the order-status checks. */
object DisposableManager {
    private val disposables = RxCompositeDisposable()

    @JvmStatic
    fun add(disposable: Disposable) = disposables.add(disposable)

    @JvmStatic
    fun dispose() = disposables.dispose()
}
