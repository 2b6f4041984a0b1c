package com.cymezo.idpicture.ui.activity.takephoto

import android.content.Context
import android.view.OrientationEventListener

/**
 * Tracks the device rotation for CameraPreview. The latest sensor reading is taken over into
 * orientation (0, 90, 180 or 270) only by resetOrientation, which the preview calls on each frame
 * and before handing out a picture, so the picture angle matches the moment of the shot.
 */
class OrientationListener(context: Context) : OrientationEventListener(context) {

    private var latest: Int = 0

    var orientation: Int = 0
        private set

    override fun onOrientationChanged(degrees: Int) {
        // ORIENTATION_UNKNOWN (-1) comes while the device lies flat; the last reading is kept then.
        if (degrees == ORIENTATION_UNKNOWN) return
        latest = (degrees + 45) / 90 % 4 * 90
    }

    fun resetOrientation() {
        orientation = latest
    }
}
