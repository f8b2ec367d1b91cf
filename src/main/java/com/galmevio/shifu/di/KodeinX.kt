package com.galmevio.shifu.di

import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import io.reactivex.Flowable

/** The app's container, filled by the Application. */
object KodeinX {
    lateinit var kodein: Kodein

    /** Constants, each time settings are loaded. */
    fun constants(): Flowable<Constants> = kodein.instance()
}
