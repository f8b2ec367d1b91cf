package com.galmevio.shifu.notification.utils

import android.content.Context
import org.json.JSONArray

/** The pushes received, title and text, oldest first: kept by the receiving service for the push list. */
object PushHistory {
    private const val PREFERENCES = "push_history"
    private const val PUSHES = "pushes"

    fun add(context: Context, title: String?, text: String?) {
        val pushes = JSONArray(all(context)).put("$title\n$text")
        preferences(context).edit().putString(PUSHES, pushes.toString()).apply()
    }

    fun all(context: Context): List<String> {
        val pushes = JSONArray(preferences(context).getString(PUSHES, "[]"))
        return (0 until pushes.length()).map { pushes.getString(it) }
    }

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
