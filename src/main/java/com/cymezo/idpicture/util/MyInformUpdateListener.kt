package com.cymezo.idpicture.util

import android.app.Activity

/**
 * Told by [PermissionGrantActivity] how the user answered the permission request of [screen].
 */
abstract class MyInformUpdateListener(private val screen: Activity) {

    open fun onDenied() {
        LogUtil.d("permission denied for ${screen.localClassName}")
    }

    abstract fun onGranted()
}
