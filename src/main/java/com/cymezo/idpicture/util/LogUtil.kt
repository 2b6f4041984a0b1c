package com.cymezo.idpicture.util

import android.util.Log
import com.cymezo.idpicture.AppConfig

/**
 * The app's log: debug lines only in debug builds, errors always.
 */
object LogUtil {
    private const val TAG = "IdPhoto"

    fun d(message: String?) {
        if (AppConfig.DEBUG) Log.d(TAG, message.toString())
    }

    fun i(message: String?) {
        Log.i(TAG, message.toString())
    }

    fun e(message: String?) {
        Log.e(TAG, message.toString())
    }

    fun e(throwable: Throwable?) {
        Log.e(TAG, throwable?.message.toString(), throwable)
    }
}
