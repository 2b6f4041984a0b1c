/*
 * Reads and writes typed values in the private "idphoto" preferences file of the App instance;
 * writes use apply, so they return before reaching disk while later reads already see the new
 * value.
 */
package com.cymezo.idpicture.util

import android.content.Context
import android.content.SharedPreferences
import com.cymezo.idpicture.App

/**
 * The app's settings and small state (token, host, consent, counters) in one preferences file.
 */
object SharedPreferenceHelper {
    /**
     * Looked up on each access, so App.instance must be set before any call.
     */
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("idphoto", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    @JvmStatic
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getToken(): String = getString("token")

    @JvmStatic
    fun isTokenEmpty(): Boolean = getToken().isEmpty()
}
