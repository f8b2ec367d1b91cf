package com.galmevio.shifu.data.utils.analytics

import com.galmevio.shifu.data.utils.AppLogger

/** The app's analytics events; no analytics service is linked, so they go to the log. */
class Analytic {
    fun logBasketOpened() = AppLogger.log("analytics: basket_opened")
}
