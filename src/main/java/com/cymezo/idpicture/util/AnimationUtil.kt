/*
 * Starts simple entrance animations on a view with ViewCompat. Each call first makes the view
 * visible and resets it to a start state (alpha 0, or scale 0.3), then animates back to full, so
 * the view never flashes in its final state before the animation.
 */
package com.cymezo.idpicture.util

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat

object AnimationUtil {

    @JvmStatic
    fun fadeIn(view: View, duration: Int = 300) {

        view.visibility = View.VISIBLE
        view.alpha = 0f
        val animate = ViewCompat.animate(view)
        animate.alpha(1f).setStartDelay(0).setDuration(duration.toLong())
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    @JvmStatic
    fun scaleIn(view: View) {
        view.visibility = View.VISIBLE
        view.scaleX = 0.3f
        view.scaleY = 0.3f
        ViewCompat.animate(view)
            .scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(300)
            .setInterpolator(DecelerateInterpolator()).start()
    }
}
