/*
 * Shows one of two stored faces (image, background drawable, caption) and swaps them with a
 * two-stage Y-axis rotation. setFront fills the views at once, while setBack only stores values
 * that appear after a flip. The isFront field records which set is visible. flip turns the view
 * edge-on, swaps the content at that midpoint, then turns it back in from the opposite edge.
 */
package com.cymezo.idpicture.view.game

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.getDrawableCompat

class FlipView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private var frontImage: Bitmap? = null
    private var backImage: Bitmap? = null
    private var frontBackground: Drawable? = null
    private var backBackground: Drawable? = null
    private var frontText: String? = null
    private var backText: String? = null
    /**
     * True while the front content is displayed; it is toggled at the flip midpoint and decides
     * which stored set is swapped in next.
     */
    private var isFront = true

    init {
        // Inflates into this view, so the findViewById lookups for prize and prizeName below find
        // their children here.
        View.inflate(context, R.layout.flip_view_layout, this)
    }

    fun setFront(image: Bitmap?, background: Int? = null, text: String? = null) {
        frontImage = image
        frontBackground = getDrawableFromId(background)
        frontText = text
        findViewById<ImageView>(R.id.prize).setImageBitmap(frontImage)
        setBackground(frontBackground)
        findViewById<TextView>(R.id.prizeName).text = frontText
    }

    /**
     * Only stores the values; nothing is shown until a flip runs while isFront is true.
     */
    fun setBack(image: Bitmap?, background: Int? = null, text: String? = null) {
        backImage = image
        backBackground = getDrawableFromId(background)
        backText = text
    }

    fun flip(onEndListener: AnimatorListenerAdapter? = null, shouldDisable: Boolean = true) {
        // Scales with the larger side, for example 200x300 gives 15000, which keeps the
        // perspective moderate during rotation.
        cameraDistance = Math.max(width, height) * 50f
        if (shouldDisable) {
            // Clickability is not restored here, so a caller that disables it must re-enable it,
            // for example in onEndListener.
            isClickable = false
        }
        // The first half ends at 90 degrees, where the view is edge-on, so the content swap in
        // onAnimationEnd is not seen.
        val firstAnim = ObjectAnimator.ofFloat(this, View.ROTATION_Y, 0f, 90f)
        firstAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (isFront) {
                    findViewById<ImageView>(R.id.prize).setImageBitmap(backImage)
                    background = backBackground
                    findViewById<TextView>(R.id.prizeName).text = backText
                } else {
                    findViewById<ImageView>(R.id.prize).setImageBitmap(frontImage)
                    background = frontBackground
                    findViewById<TextView>(R.id.prizeName).text = frontText
                }
                isFront = !isFront
            }
        })

        // Starts at -90 rather than 90 so the new face turns in from the other edge without
        // appearing mirrored.
        val secondAnim = ObjectAnimator.ofFloat(this, View.ROTATION_Y, -90f, 0f)
        val animSet = AnimatorSet()
        animSet.playSequentially(firstAnim, secondAnim)
        if (onEndListener != null) {
            animSet.addListener(onEndListener)
        }
        animSet.interpolator = AccelerateDecelerateInterpolator()
        // AnimatorSet applies this duration to each child, so the two halves take about 800 ms in
        // total.
        animSet.duration = 400
        animSet.start()
    }

    private fun getDrawableFromId(id: Int?): Drawable? {
        // A null id yields a null drawable, which clears the background when applied.
        return id?.let { context.getDrawableCompat(it) }
    }

}
