package com.cymezo.idpicture.view.game

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * Shuffles cards: every card set up here moves to (centerX, centerY), in its parent's
 * coordinates, and back to its place, together with the others.
 */
class FlipHelper(private val centerX: Float, private val centerY: Float) {

    private val cards = mutableListOf<View>()

    fun setup(card: View) {
        cards.add(card)
    }

    /**
     * Gathers and spreads the cards times times; duration is one way in milliseconds. listener
     * hears the end of the whole shuffle.
     */
    fun flipAll(duration: Long, times: Int, listener: AnimatorListenerAdapter?) {
        val moves = cards.map { card ->
            val dx = centerX - (card.left + card.width / 2f)
            val dy = centerY - (card.top + card.height / 2f)
            val steps = (0 until Math.max(times, 1)).flatMap {
                listOf(move(card, 0f, 0f, dx, dy, duration), move(card, dx, dy, 0f, 0f, duration))
            }
            AnimatorSet().apply { playSequentially(steps) }
        }
        val all = AnimatorSet()
        all.playTogether(moves)
        all.interpolator = AccelerateDecelerateInterpolator()
        if (listener != null) {
            all.addListener(listener)
        }
        all.start()
    }

    private fun move(card: View, fromX: Float, fromY: Float, toX: Float, toY: Float, duration: Long): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(card, View.TRANSLATION_X, fromX, toX),
                ObjectAnimator.ofFloat(card, View.TRANSLATION_Y, fromY, toY)
            )
            this.duration = duration
        }
    }
}
