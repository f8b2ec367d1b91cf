/*
 * Keeps every setting in the private "shifu" SharedPreferences file, one key per value. The user
 * is stored as a Gson JSON string and read back on each access, so userNumber, userName and
 * discountPercent each parse it again. Every write goes through edit() and apply(), so the new
 * value is readable at once while the disk write runs in the background. clearAll wipes the whole
 * file, after which each getter falls back to its default.
 */
package com.galmevio.shifu.data.preference

import android.app.Activity
import android.content.Context
import com.galmevio.shifu.data.entities.LastScrollState
import com.galmevio.shifu.domain.model.shifu.User
import com.google.gson.Gson

/** IPreferencesManager on SharedPreferences. */
class PreferencesManager(context: Context) : IPreferencesManager {
    /**
     * MODE_PRIVATE keeps the file readable by this app alone; the name "shifu" must stay the same,
     * or the stored values are lost.
     */
    private val preferences = context.getSharedPreferences("shifu", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun string(key: String) = preferences.getString(key, null)
    /**
     * In SharedPreferences a null value removes the key, so setting deliveryTerminalId to null
     * makes its getter return null again.
     */
    private fun put(key: String, value: String?) = preferences.edit().putString(key, value).apply()
    private fun put(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
    private fun put(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    /**
     * With no stored user this returns a fresh User() instead of null, so callers always get an
     * object.
     */
    override val user: User
        get() = string(USER)?.let { gson.fromJson(it, User::class.java) } ?: User()

    override fun setUser(user: User) = put(USER, gson.toJson(user))

    override val userNumber: String
        get() = user.phone
    override val userName: String
        get() = user.firstName ?: ""
    override val discountPercent: Int
        get() = user.discountPercent

    /**
     * This setting has three states: an absent key reads as null, and assigning null removes the
     * key. This is how "never set" differs from false; the logging interceptor logs only on true.
     */
    override var telegramLogFromInstance: Boolean?
        get() = if (preferences.contains(TELEGRAM_LOG)) preferences.getBoolean(TELEGRAM_LOG, false) else null
        set(value) = if (value == null) preferences.edit().remove(TELEGRAM_LOG).apply() else put(TELEGRAM_LOG, value)
    override var userCityName: String
        get() = string(CITY) ?: ""
        set(value) = put(CITY, value)
    override var deliveryTerminalId: String?
        get() = string(SPOT)
        set(value) = put(SPOT, value)
    /**
     * Position and offset are stored as two int keys and written in a single edit, so they always
     * change together. Both read as 0 when unset.
     */
    override var menuScrollState: LastScrollState
        get() = LastScrollState(preferences.getInt(SCROLL_POSITION, 0), preferences.getInt(SCROLL_OFFSET, 0))
        set(value) = preferences.edit().putInt(SCROLL_POSITION, value.position).putInt(SCROLL_OFFSET, value.offset).apply()
    override val menuTypeId: String?
        get() = string(MENU_TYPE)
    override var isFirstOrderCreated: Boolean
        get() = preferences.getBoolean(FIRST_ORDER, false)
        set(value) = put(FIRST_ORDER, value)
    override var isFirstOrderByReferral: Boolean
        get() = preferences.getBoolean(FIRST_ORDER_BY_REFERRAL, false)
        set(value) = put(FIRST_ORDER_BY_REFERRAL, value)
    override var branchGiftId: String
        get() = string(BRANCH_GIFT) ?: ""
        set(value) = put(BRANCH_GIFT, value)
    override var rateAppOrdersCount: Int
        get() = preferences.getInt(RATE_APP_ORDERS, 0)
        set(value) = put(RATE_APP_ORDERS, value)

    /**
     * Reads the stored count and writes it back plus one, for example 2 → 3; an absent count
     * counts as 0. This key is separate from rateAppOrdersCount.
     */
    override fun setCountOrders() = put(COUNT_ORDERS, preferences.getInt(COUNT_ORDERS, 0) + 1)

    override var reviewLink: String
        get() = string(REVIEW_LINK) ?: ""
        set(value) = put(REVIEW_LINK, value)
    override var isDarkMode: Boolean
        get() = preferences.getBoolean(DARK_MODE, false)
        set(value) = put(DARK_MODE, value)

    /**
     * Removes every key in the file, including the user, the city, the flags and the dark-mode
     * choice.
     */
    override fun clearAll(activity: Activity) = preferences.edit().clear().apply()

    /**
     * These strings are the stored key names; renaming one orphans any value saved under the old
     * name.
     */
    private companion object {
        const val USER = "user"
        const val TELEGRAM_LOG = "telegram_log_from_instance"
        const val CITY = "user_city_name"
        const val SPOT = "delivery_terminal_id"
        const val SCROLL_POSITION = "menu_scroll_position"
        const val SCROLL_OFFSET = "menu_scroll_offset"
        const val MENU_TYPE = "menu_type_id"
        const val FIRST_ORDER = "first_order_created"
        const val FIRST_ORDER_BY_REFERRAL = "first_order_by_referral"
        const val BRANCH_GIFT = "branch_gift_id"
        const val RATE_APP_ORDERS = "rate_app_orders_count"
        const val COUNT_ORDERS = "count_orders"
        const val REVIEW_LINK = "review_link"
        const val DARK_MODE = "dark_mode"
    }
}
