package com.cymezo.idpicture.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.cymezo.idpicture.util.AppUtil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows an image fitted in the view with a crop frame over it; the frame is dragged over the
 * image, and cropBitmap cuts the framed part out of a bitmap.
 */
class ImageCropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var image: Bitmap? = null
        private set

    private val imageRect = RectF()
    private val cropRect = RectF()
    /** The frame's aspect (setCropSize) or its rect in image pixels (setCropRect); neither: the whole image. */
    private var cropAspect: Pair<Int, Int>? = null
    private var cropInImage: Rect? = null

    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }
    private val shadePaint = Paint().apply { color = 0x99000000.toInt() }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFFFFFF.toInt()
        strokeWidth = AppUtil.dpToPx(2f).toFloat()
    }

    private var dragging = false
    private var lastX = 0f
    private var lastY = 0f

    fun setImage(bitmap: Bitmap) {
        image = bitmap
        layoutFrame()
    }

    /** A frame of this aspect, as large as fits on the image, centred. */
    fun setCropSize(width: Int, height: Int) {
        cropAspect = width to height
        cropInImage = null
        layoutFrame()
    }

    /** A frame of width x height image pixels with its top left corner at (left, top). */
    fun setCropRect(width: Int, height: Int, left: Int, top: Int) {
        cropInImage = Rect(left, top, left + width, top + height)
        cropAspect = null
        layoutFrame()
    }

    /**
     * The framed part of bitmap, which may differ in size from the shown image: the frame is taken
     * relative to the image.
     */
    fun cropBitmap(bitmap: Bitmap): Bitmap {
        if (imageRect.isEmpty) return bitmap
        val scaleX = bitmap.width / imageRect.width()
        val scaleY = bitmap.height / imageRect.height()
        val left = ((cropRect.left - imageRect.left) * scaleX).roundToInt().coerceIn(0, bitmap.width - 1)
        val top = ((cropRect.top - imageRect.top) * scaleY).roundToInt().coerceIn(0, bitmap.height - 1)
        val width = (cropRect.width() * scaleX).roundToInt().coerceIn(1, bitmap.width - left)
        val height = (cropRect.height() * scaleY).roundToInt().coerceIn(1, bitmap.height - top)
        return Bitmap.createBitmap(bitmap, left, top, width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutFrame()
    }

    private fun layoutFrame() {
        val bitmap = image
        if (bitmap == null || width == 0 || height == 0) {
            invalidate()
            return
        }
        val scale = min(width * 1f / bitmap.width, height * 1f / bitmap.height)
        val imageWidth = bitmap.width * scale
        val imageHeight = bitmap.height * scale
        imageRect.set((width - imageWidth) / 2, (height - imageHeight) / 2, (width + imageWidth) / 2, (height + imageHeight) / 2)

        val inImage = cropInImage
        val aspect = cropAspect
        when {
            inImage != null -> cropRect.set(
                imageRect.left + inImage.left * scale, imageRect.top + inImage.top * scale,
                imageRect.left + inImage.right * scale, imageRect.top + inImage.bottom * scale
            )
            aspect != null && aspect.first > 0 && aspect.second > 0 -> {
                val frameScale = min(imageWidth / aspect.first, imageHeight / aspect.second)
                val frameWidth = aspect.first * frameScale
                val frameHeight = aspect.second * frameScale
                cropRect.set(
                    imageRect.centerX() - frameWidth / 2, imageRect.centerY() - frameHeight / 2,
                    imageRect.centerX() + frameWidth / 2, imageRect.centerY() + frameHeight / 2
                )
            }
            else -> cropRect.set(imageRect)
        }
        cropRect.intersect(imageRect)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = image ?: return
        canvas.drawBitmap(bitmap, null, imageRect, imagePaint)
        // Everything outside the frame is shaded.
        canvas.drawRect(0f, 0f, width.toFloat(), cropRect.top, shadePaint)
        canvas.drawRect(0f, cropRect.bottom, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(0f, cropRect.top, cropRect.left, cropRect.bottom, shadePaint)
        canvas.drawRect(cropRect.right, cropRect.top, width.toFloat(), cropRect.bottom, shadePaint)
        canvas.drawRect(cropRect, framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = image != null && cropRect.contains(event.x, event.y)
                lastX = event.x
                lastY = event.y
                return dragging
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                // The frame moves with the finger but never leaves the image.
                val dx = (event.x - lastX).coerceIn(imageRect.left - cropRect.left, imageRect.right - cropRect.right)
                val dy = (event.y - lastY).coerceIn(imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom)
                cropRect.offset(dx, dy)
                lastX = event.x
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging || super.onTouchEvent(event)
    }
}
