/*
 * Sends messages to the Android log under one tag; only d checks AppConfig.DEBUG, and a null
 * message is written as the text "null".
 */
package com.cymezo.idpicture.util

import android.util.Log
import com.cymezo.idpicture.AppConfig

/**
 * The app's log: debug lines only in debug builds, errors always.
 */
object LogUtil {
    private const val TAG = "IdPhoto"

    @JvmStatic
    fun d(message: String?) {
        if (AppConfig.DEBUG) Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun i(message: String?) {
        Log.i(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?) {
        Log.e(TAG, message.toString())
    }

    @JvmStatic
    fun e(tag: String?, message: String?) {
        Log.e(tag ?: TAG, message.toString())
    }

    @JvmStatic
    fun e(throwable: Throwable?) {
        // A null throwable gives the message "null" and no stack trace.
        Log.e(TAG, throwable?.message.toString(), throwable)
    }
}
