package com.galmevio.shifu.data.preference

import android.app.Activity
import com.galmevio.shifu.data.entities.LastScrollState
import com.galmevio.shifu.domain.model.shifu.User

/** What the app keeps between starts: the user, the chosen city and spot, gift and order flags. */
interface IPreferencesManager {
    /** The signed-in user's phone, "" when nobody is signed in. */
    val userNumber: String
    val userName: String
    val user: User
    fun setUser(user: User)
    val discountPercent: Int
    var telegramLogFromInstance: Boolean?
    var userCityName: String
    var deliveryTerminalId: String?
    var menuScrollState: LastScrollState
    val menuTypeId: String?
    var isFirstOrderCreated: Boolean
    var isFirstOrderByReferral: Boolean
    var branchGiftId: String
    var rateAppOrdersCount: Int
    /** Counts one more placed order. */
    fun setCountOrders()
    /** The review page of the spot of the last order. */
    var reviewLink: String
    /** The dark theme chosen in the settings. */
    var isDarkMode: Boolean
    fun clearAll(activity: Activity)
}
