package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.getDrawableCompat
import io.reactivex.disposables.CompositeDisposable

/**
 * A list item showing one picture (a pose or a backdrop) with a frame that marks it selected.
 */
class GestureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.gesture_view_layout, this)
    }

    private val image: ImageView = findViewById(R.id.gestureImage)

    /** Back to an empty, unselected item, so a recycled view shows nothing of its last item. */
    fun reset() {
        image.setImageDrawable(null)
        markUnselected()
    }

    /**
     * Loads the picture; the placeholder shows until it arrives. The load joins disposables, so
     * clearing them stops it. A null or empty url leaves the item as it is.
     */
    fun loadImage(url: String?, disposables: CompositeDisposable) {
        if (url.isNullOrEmpty()) return
        ImageLoader(disposables).load(url)
            .placeholder(context.getDrawableCompat(R.drawable.view_item_placeholder)!!)
            .into(image)
    }

    fun markSelected() {
        setBackgroundResource(R.drawable.view_item_selected)
    }

    fun markUnselected() {
        setBackgroundResource(R.drawable.view_item_unselected)
    }
}
