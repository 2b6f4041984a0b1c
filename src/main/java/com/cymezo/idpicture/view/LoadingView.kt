/*
 * Inflates a loading screen that shows a message and an image, both set by the caller.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cymezo.idpicture.R
import kotlinx.android.synthetic.main.loading_layout.view.*

class LoadingView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.loading_layout, this)
    }

    fun setMessage(text: String) {
        message.text = text
    }

    // The value is a drawable resource id passed straight to setImageResource.
    fun playGif(name: Int) {
        gifHolder.setImageResource(name)
    }
}
