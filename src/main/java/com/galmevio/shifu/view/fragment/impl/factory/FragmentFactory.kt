package com.galmevio.shifu.view.fragment.impl.factory

import androidx.fragment.app.Fragment

/** Makes the app's screens by their ids. */
class FragmentFactory private constructor() {

    fun createFragment(id: Int): Fragment = when (id) {
        else -> throw IllegalArgumentException("No screen with id $id")
    }

    companion object {
        private val instance = FragmentFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
