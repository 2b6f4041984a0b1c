/*
 * Shows a message, and optionally an image, in a frame whose content is inflated from the given
 * layout resource, or from toast_view_hint when none is given. Any layout passed in must contain
 * R.id.message and R.id.img for setMessage and setImg.
 */
package com.cymezo.idpicture.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R

@SuppressLint("ViewConstructor")
class ToastView constructor(
        context: Context,
        id: Int? = null
) : FrameLayout(context) {

    init {
        View.inflate(context, id ?: R.layout.toast_view_hint, this)
    }

    /**
     * This map is initialised after the init block runs, so init must not use it or
     * findCachedViewById.
     */
    private val idViews = mutableMapOf<Int, View?>()



    fun setMessage(text: String) {
        (findCachedViewById(R.id.message) as TextView).text = text
    }
    fun setImg(resc:Int){
        (findCachedViewById(R.id.img) as ImageView).setImageResource(resc)
    }

    fun clearCache() {
        idViews.clear()
    }

    fun findCachedViewById(id: Int): View? {
        val value = idViews[id]
        return if (value != null) {
            value
        } else {
            val v = findViewById<View>(id)
            if (v != null) {
                idViews[id] = v
            }
            v
        }
    }
}
