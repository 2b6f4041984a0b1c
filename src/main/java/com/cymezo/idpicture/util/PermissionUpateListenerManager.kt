package com.cymezo.idpicture.util

import android.content.Context

/**
 * Holds the one listener waiting for the answer of the permission request on screen.
 */
class PermissionUpateListenerManager private constructor() {

    private var listener: MyInformUpdateListener? = null

    fun setListener(listener: MyInformUpdateListener?) {
        this.listener = listener
    }

    /** Passes the answer on once; the listener is dropped after it. */
    fun notifyResult(granted: Boolean) {
        val current = listener ?: return
        listener = null
        if (granted) current.onGranted() else current.onDenied()
    }

    companion object {
        private val instance = PermissionUpateListenerManager()

        @JvmStatic
        fun getInstance(context: Context): PermissionUpateListenerManager = instance
    }
}
