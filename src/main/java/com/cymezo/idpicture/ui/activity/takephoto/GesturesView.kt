/*
 * Callbacks the presenter uses: showGestures with the parsed data, and showLoadError when loading
 * fails.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import com.cymezo.idpicture.bean.photo.Gestures
import com.cymezo.idpicture.ui.BaseView2

interface GesturesView : BaseView2 {
    fun showGestures(gestures: Gestures)
    fun showLoadError()
}
