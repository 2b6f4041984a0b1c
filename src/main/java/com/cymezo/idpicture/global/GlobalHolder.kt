package com.cymezo.idpicture.global

/**
 * How often each permission was asked for in this run; PermissionHelper stores them in the settings.
 */
object GlobalHolder {
    var cameraRequestCount = 0
    var readRequestCount = 0
    var writeRequestCount = 0
}
