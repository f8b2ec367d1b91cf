package com.galmevio.shifu.view.utils

import java.util.concurrent.TimeUnit

object TimeParser {
    /** Days since 1970-01-01 (UTC): the delivery database keeps each day's orders under it. */
    @JvmStatic
    fun getCountDays(): String = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()).toString()
}
