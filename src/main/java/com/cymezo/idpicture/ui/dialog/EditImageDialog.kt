/*
 * Shows the image-editing dialog and forwards taps on its close, background and crop controls to
 * the listener registered through setListener. Taps go through the throttled click helper, and
 * with no listener set they do nothing.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener

class EditImageDialog(activity: Context) : BaseDialog2(activity) {

    /**
     * Null until setListener is called; each handler reads it at tap time, so a listener set after
     * onCreate still receives events.
     */
    private var callback: EditImageListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_edit_image)

        findViewById<ImageView>(R.id.close).setOnThrottledClickListener { callback?.cancel() }

        findViewById<LinearLayout>(R.id.background).setOnThrottledClickListener { callback?.changeBackground() }

        findViewById<LinearLayout>(R.id.crop).setOnThrottledClickListener { callback?.cropImage() }

    }

    fun setListener(listener: EditImageListener) {
        callback = listener
    }

    interface EditImageListener {

        fun cropImage()

        fun adjustSize()

        fun changeBackground()

        fun edit()

        fun cancel()

    }


}
