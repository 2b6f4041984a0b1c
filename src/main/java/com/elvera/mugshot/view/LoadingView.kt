/*
 * Loading screen with a message label and a GifView that starts the loading drawable as soon as
 * the view is inflated. A duration of 0 means the animation gets no timed stop and onFinish is
 * never called.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.elvera.mugshot.R

class LoadingView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.loading_layout, this)
        loadGif(R.drawable.loading)
    }

    fun showMessage(text: String) {
        findViewById<TextView>(R.id.message).text = text
    }

    fun loadGif(name: Int) {
        findViewById<GifView>(R.id.gifHolder).start(0, name)
    }
}
