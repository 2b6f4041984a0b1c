package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.getDrawableCompat
import io.reactivex.disposables.CompositeDisposable

/**
 * A cloth in the cloth list: its picture and name, framed when selected.
 */
class ClothView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.cloth_view_layout, this)
    }

    private val image: ImageView = findViewById(R.id.clothImage)
    private val name: TextView = findViewById(R.id.clothName)

    /** Back to the placeholder, no name and unselected. */
    fun reset() {
        image.setImageDrawable(context.getDrawableCompat(R.drawable.view_item_placeholder))
        name.text = ""
        unselect()
    }

    fun setText(text: String?) {
        name.text = text ?: ""
    }

    /**
     * Loads the cloth's picture; the load joins disposables, so clearing them stops it. A null or
     * empty url keeps the placeholder.
     */
    fun loadImage(url: String?, disposables: CompositeDisposable) {
        if (url.isNullOrEmpty()) return
        ImageLoader(disposables).load(url)
            .placeholder(context.getDrawableCompat(R.drawable.view_item_placeholder)!!)
            .into(image)
    }

    fun select() {
        setBackgroundResource(R.drawable.view_item_selected)
        name.isSelected = true
    }

    fun unselect() {
        setBackgroundResource(R.drawable.view_item_unselected)
        name.isSelected = false
    }
}
