package com.cymezo.idpicture.view.maskEdit

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import java.util.LinkedList

/**
 * Paints on an alpha mask of targetX x targetY pixels, made from the drawRegion part of
 * originMask. Each stroke keeps the pen it was drawn with, so the mask is the committed base with
 * the strokes drawn over it in order; undo drops the last stroke and draws the rest again.
 * Alpha 0 hides the photo under the pen, 255 shows it again.
 */
class AlphaMaker(originMask: Bitmap, targetX: Int, targetY: Int, drawRegion: Rect) {

    /** A finished or running stroke: its path in mask pixels and the pen it was drawn with. */
    class Stroke(val path: Path, val size: Float, val feather: Float, val alpha: Int)

    var penSize = 24f
    var penFeather = 4f
    private var penAlpha = 0

    val strokes = LinkedList<Stroke>()
    private var current: Stroke? = null
    private var revokeCallback: OnBoolean? = null

    /** Clears what it is drawn over (used to empty the region of the origin mask). */
    val fillPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /** Draws the mask bitmap scaled, filtering the alpha. */
    val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // The pen's alpha replaces the mask's; a feathered edge blends towards it.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }

    /** The committed mask, without the strokes. */
    private val base = Bitmap.createBitmap(targetX, targetY, Bitmap.Config.ALPHA_8)
    private val mask = Bitmap.createBitmap(targetX, targetY, Bitmap.Config.ALPHA_8)
    private val maskCanvas = Canvas(mask)

    init {
        Canvas(base).drawBitmap(originMask, drawRegion, Rect(0, 0, targetX, targetY), maskPaint)
    }

    fun getMask(): Bitmap = mask

    fun setPenAlpha(alpha: Int) {
        penAlpha = alpha.coerceIn(0, 0xFF)
    }

    /** The callback gets whether there is a stroke left to undo, after every change of that. */
    fun setRevokeCallback(callback: OnBoolean) {
        revokeCallback = callback
    }

    /** Starts a stroke at (x, y) in mask pixels with the current pen. */
    fun moveTo(x: Float, y: Float) {
        val path = Path()
        path.moveTo(x, y)
        // A zero-length segment with round caps draws a dot, so a tap leaves a mark.
        path.lineTo(x, y)
        current = Stroke(path, penSize, penFeather, penAlpha).also { strokes.add(it) }
        drawStroke(current!!)
        revokeCallback?.invoke(true)
    }

    fun lineTo(x: Float, y: Float) {
        val stroke = current ?: return
        stroke.path.lineTo(x, y)
        // The whole stroke is drawn again over what was under it, so its feathered edge stays even.
        reset()
    }

    fun endStroke() {
        current = null
    }

    fun undo() {
        current = null
        if (strokes.isEmpty()) return
        strokes.removeLast()
        reset()
        revokeCallback?.invoke(strokes.isNotEmpty())
    }

    /** Draws the mask again: the committed base, then every stroke. */
    fun reset() {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        maskCanvas.drawBitmap(base, 0f, 0f, null)
        strokes.forEach { drawStroke(it) }
    }

    /** The strokes become part of the base and can no longer be undone. */
    fun commit() {
        reset()
        Canvas(base).apply {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            drawBitmap(mask, 0f, 0f, null)
        }
        strokes.clear()
        current = null
        revokeCallback?.invoke(false)
    }

    private fun drawStroke(stroke: Stroke) {
        strokePaint.strokeWidth = stroke.size
        strokePaint.alpha = stroke.alpha
        strokePaint.maskFilter = if (stroke.feather > 0) BlurMaskFilter(stroke.feather, BlurMaskFilter.Blur.NORMAL) else null
        maskCanvas.drawPath(stroke.path, strokePaint)
    }
}
