/*
 * Animates a target Matrix from a start transform to an end one over 200 ms with deceleration,
 * interpolating translation and uniform scale. withMatrix must run first, because it creates the
 * animator and value buffer that animateMatrix and cancelAnimation use. The optional listener runs
 * after each frame's matrix update, so the owner can redraw.
 */
package com.cymezo.idpicture.view.maskEdit

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.view.animation.DecelerateInterpolator

// matrix translate and scale animator
internal class MatrixAnimator {

    private lateinit var matrixToChange: Matrix
    private lateinit var animator: ValueAnimator
    private lateinit var values: FloatArray

    private var listener: Action? = null

    internal fun withMatrix(matrixToChange: Matrix): MatrixAnimator {
        this.matrixToChange = matrixToChange
        values = FloatArray(9)

        animator = ValueAnimator.ofFloat(1f, 0f)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 200

        return this
    }

    internal fun setListener(listener: Action): MatrixAnimator {
        this.listener = listener
        return this
    }

    internal fun animateMatrix(matrixStart: Matrix, matrixEnd: Matrix) {
        val translateXStart = getMatrixValue(matrixStart, values, Matrix.MTRANS_X)
        val translateXEnd = getMatrixValue(matrixEnd, values, Matrix.MTRANS_X)
        val deltaX = translateXEnd - translateXStart
        val translateYStart = getMatrixValue(matrixStart, values, Matrix.MTRANS_Y)
        val translateYEnd = getMatrixValue(matrixEnd, values, Matrix.MTRANS_Y)
        val deltaY = translateYEnd - translateYStart
        // Only the X scale is read; each frame applies it to both axes, and any rotation or skew
        // in the inputs is dropped.
        val scaleXStart = getMatrixValue(matrixStart, values, Matrix.MSCALE_X)
        val scaleXEnd = getMatrixValue(matrixEnd, values, Matrix.MSCALE_X)
        val deltaScaleX = scaleXEnd - scaleXStart

        // Clearing the previous listener stops a repeated call from also running the earlier
        // animation's updates.
        animator.removeAllUpdateListeners()
        animator.addUpdateListener { animator ->
            // Runs from 1 down to 0 over the animation.
            val progress = animator.animatedValue as Float
            // Progress 1 gives the start scale and 0 gives the end scale, e.g. start 1, end 2 at
            // progress 0.5 gives 1.5.
            val scale = scaleXEnd - deltaScaleX * progress

            // Resetting first builds each frame from identity, so scale and translation never
            // compound across frames.
            matrixToChange.reset()
            matrixToChange.postScale(scale, scale)
            matrixToChange.postTranslate(
                translateXEnd - deltaX * progress,
                translateYEnd - deltaY * progress
            )

            listener?.invoke()
        }
        animator.start()
    }

    internal fun cancelAnimation() {
        animator.cancel()
    }
}
