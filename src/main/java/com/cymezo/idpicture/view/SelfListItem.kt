/*
 * Shows a list row with an image and a label: the constructor inflates self_item_layout, and bind
 * sets the text and the image resource, reaching both children through findCachedViewById.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R

class SelfListItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val idViews = mutableMapOf<Int, View?>()

    init {
        View.inflate(context, R.layout.self_item_layout, this)
    }

    fun bind(res: Int, nameString: String) {
        (findCachedViewById(R.id.text) as TextView).text = nameString
        (findCachedViewById(R.id.img) as ImageView).setImageResource(res)
    }

    fun clearCache() {
        idViews.clear()
    }

    /**
     * Found views stay in idViews until clearCache runs, so call it if the children are replaced;
     * ids that are not found are not cached and are searched for again.
     */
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
