/*
 * Displays one title and info pair in an inflated row layout and finds its two text views through
 * an id-keyed cache.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R

class InvoiceDetailItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.invoice_detail_item_layout, this)
    }

    fun setTitleAndInfo(titleString: String, infoString: String, multipleLines: Boolean = false) {
        // This only lifts the line limit. Passing false later does not restore the layout's limit,
        // so a reused item keeps unlimited lines.
        if (multipleLines) {
            findCachedView<TextView>(R.id.info).maxLines = Int.MAX_VALUE
        }
        findCachedView<TextView>(R.id.title).text = titleString
        findCachedView<TextView>(R.id.info).text = infoString
    }

    private val viewCache = mutableMapOf<Int, View>()
    private fun <T : View> findCachedView(id: Int): T {
        return viewCache.getOrPut(id) {
            findViewById(id)
        } as T
    }

    /**
     * Drops the cached view references so later lookups call findViewById again.
     */
    fun clearCache() {
        viewCache.clear()
    }
}
