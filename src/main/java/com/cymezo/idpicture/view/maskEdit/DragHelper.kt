package com.cymezo.idpicture.view.maskEdit

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent

/**
 * Touch handling of [MaskEditView]: one finger paints on the mask through [alphaMaker] (or moves
 * the image in mode NONE), two fingers move and zoom it. dragMatrix maps the view at zoom 1 to the
 * screen and is always a scale followed by a translation.
 */
internal class DragHelper(private val view: MaskEditView, private val alphaMaker: AlphaMaker) {

    val dragMatrix = Matrix()

    /** Where the image sits in the view at zoom 1; the same object MaskEditView draws into. */
    private var region = RectF()
    private val shownRegion = RectF()
    private var showWidth = 0f
    private var showHeight = 0f

    private var scale = 1f
    private var translateX = 0f
    private var translateY = 0f
    private var maxScale = 1f
    private var displayRatio = 1f
    private var touchRadius = 0f

    private var mode = MaskEditView.Mode.DRAW
    private var listener: OnMagnifierListener? = null
    private val animator = MatrixAnimator().withMatrix(dragMatrix).setListener { view.invalidate() }

    private val down = PointF()
    private var drawing = false
    private var pinching = false
    /** Set once a second finger came down, so the rest of the gesture paints nothing. */
    private var gestureDone = false
    private var startDistance = 0.0
    private var startScale = 1f
    private val startMid = PointF()
    private val startTranslate = PointF()

    fun setRegion(region: RectF): DragHelper {
        this.region = region
        return this
    }

    fun setViewSize(width: Float, height: Float): DragHelper {
        showWidth = width
        showHeight = height
        return this
    }

    /**
     * displayRatio is screen pixels per mask pixel at zoom 1. The zoom runs from 1 (the image
     * fitted in the view) to 1 / limit. touchRadius is in mask pixels at zoom 1: a finger has to
     * move that far on screen before it paints, so a pinch leaves no stray mark.
     */
    fun setScaleRange(displayRatio: Float, limit: Float, touchRadius: Float) {
        this.displayRatio = displayRatio
        maxScale = if (limit > 0) Math.max(1f, 1f / limit) else 1f
        this.touchRadius = touchRadius
    }

    fun getScale() = scale

    fun setMode(mode: Long) {
        this.mode = mode
    }

    fun setOnMoveListener(listener: OnMagnifierListener) {
        this.listener = listener
    }

    /** Back to zoom 1 with the image centred, animated. */
    fun reset() {
        val start = Matrix(dragMatrix)
        scale = 1f
        translateX = 0f
        translateY = 0f
        val end = Matrix()
        animator.cancelAnimation()
        animator.animateMatrix(start, end)
        view.setAlphaPaint()
    }

    /** Sets the zoom with the image centred in the view; showWidth x showHeight is its size at zoom 1. */
    fun setScale(scale: Float, showWidth: Float, showHeight: Float) {
        this.showWidth = showWidth
        this.showHeight = showHeight
        this.scale = scale
        translateX = region.centerX() * (1 - scale)
        translateY = region.centerY() * (1 - scale)
        view.setAlphaPaint()
    }

    fun updateMatrix() {
        dragMatrix.setScale(scale, scale)
        dragMatrix.postTranslate(translateX, translateY)
    }

    fun updateRegion() {
        dragMatrix.mapRect(shownRegion, region)
    }

    /**
     * An image smaller than the view is centred on that axis; a larger one is kept from leaving a
     * gap at either edge.
     */
    fun limitTranslation() {
        translateX = limit(translateX, region.left, region.right, view.width.toFloat())
        translateY = limit(translateY, region.top, region.bottom, view.height.toFloat())
        updateMatrix()
        updateRegion()
    }

    private fun limit(translate: Float, start: Float, end: Float, size: Float): Float {
        val shownSize = (end - start) * scale
        return if (shownSize <= size) {
            (size - shownSize) / 2 - start * scale
        } else {
            clamp(size - end * scale, -start * scale, translate)
        }
    }

    fun onTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animator.cancelAnimation()
                down.set(event.x, event.y)
                drawing = false
                pinching = false
                gestureDone = false
                startTranslate.set(translateX, translateY)
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                endStroke()
                pinching = true
                gestureDone = true
                startDistance = event.getPinchDistance()
                startScale = scale
                startMid.set(event.getMidPoint())
                startTranslate.set(translateX, translateY)
            }
            MotionEvent.ACTION_MOVE -> when {
                pinching -> pinch(event)
                gestureDone -> Unit
                mode == MaskEditView.Mode.NONE -> {
                    translateX = startTranslate.x + event.x - down.x
                    translateY = startTranslate.y + event.y - down.y
                    limitTranslation()
                    view.invalidate()
                }
                else -> paint(event.x, event.y)
            }
            MotionEvent.ACTION_POINTER_UP -> if (event.pointerCount == 2) {
                pinching = false
                limitTranslation()
                view.invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                endStroke()
                pinching = false
            }
        }
        return true
    }

    private fun pinch(event: MotionEvent) {
        if (event.pointerCount < 2 || startDistance <= 0) return
        val mid = event.getMidPoint()
        scale = clamp(1f, maxScale, (startScale * event.getPinchDistance() / startDistance).toFloat())
        // The point that was under the fingers' midpoint stays under it.
        val baseX = (startMid.x - startTranslate.x) / startScale
        val baseY = (startMid.y - startTranslate.y) / startScale
        translateX = mid.x - baseX * scale
        translateY = mid.y - baseY * scale
        updateMatrix()
        updateRegion()
        view.setAlphaPaint()
        view.invalidate()
    }

    private fun paint(x: Float, y: Float) {
        if (mode == MaskEditView.Mode.NONE) return
        val point = toMask(x, y)
        if (!drawing) {
            val start = toMask(down.x, down.y)
            if (Math.hypot((point.x - start.x).toDouble(), (point.y - start.y).toDouble()) < touchRadius / scale) return
            drawing = true
            alphaMaker.moveTo(start.x, start.y)
        }
        alphaMaker.lineTo(point.x, point.y)
        view.invalidate()
        listener?.onMagnify(point.x, point.y, scale * displayRatio)
    }

    private fun endStroke() {
        if (!drawing) return
        drawing = false
        alphaMaker.endStroke()
        listener?.onMagnifyEnd()
    }

    /** A screen point in mask pixels. */
    private fun toMask(x: Float, y: Float): PointF {
        val points = floatArrayOf(x, y)
        val inverse = Matrix()
        dragMatrix.invert(inverse)
        inverse.mapPoints(points)
        val mask = alphaMaker.getMask()
        return PointF(
            (points[0] - region.left) * mask.width / region.width(),
            (points[1] - region.top) * mask.height / region.height()
        )
    }
}
