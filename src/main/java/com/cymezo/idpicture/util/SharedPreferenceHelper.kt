package com.cymezo.idpicture.util

import android.content.Context
import android.content.SharedPreferences
import com.cymezo.idpicture.App

/**
 * The app's settings and small state (token, host, consent, counters) in one preferences file.
 */
object SharedPreferenceHelper {
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("idphoto", Context.MODE_PRIVATE)

    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getToken(): String = getString("token")

    fun isTokenEmpty(): Boolean = getToken().isEmpty()
}
