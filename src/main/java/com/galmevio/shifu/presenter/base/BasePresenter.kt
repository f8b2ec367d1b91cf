/*
 * Pairs a presenter with its view: setView attaches it, and unbindView detaches it.
 */
package com.galmevio.shifu.presenter.base

interface BasePresenter<V> {
    fun setView(view: V)
    fun unbindView()
}
