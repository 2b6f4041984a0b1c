package com.cymezo.idpicture.global

import java.io.File

object Constants {

    /** The folder the system camera writes the original photo to. */
    val SAVE_ORIGINAL_PATH: String
        get() = File(AppPaths.ROOT_DIR, "原图").path

    /** CameraX isn't part of this build: the in-app camera is the Camera1 one. */
    const val USE_CAMERA_X = false
}
