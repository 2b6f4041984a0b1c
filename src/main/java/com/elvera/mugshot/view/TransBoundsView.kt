/*
 * Fits a frame with the aspect ratio of a PhotoSpec inside the view, with a margin on each side.
 * It darkens everything outside that frame and places a person-outline drawable inside it. set
 * defers its work with post, so the view size is read when that work runs. It computes the frame
 * with calculateRect, builds the mask path, places the drawable using the spec points and then
 * invalidates. onDraw paints the image first, then the mask, then the drawable.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.elvera.mugshot.R
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.common.ColorUtils
import com.elvera.mugshot.common.PaintUtils
import com.elvera.mugshot.view.maskEdit.DimenUtils

class TransBoundsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    private var viewCache: HashMap<Int, View?>? = null
    private val imageRectF = RectF()
    private val path = Path()
    private val paint = Paint()
    private val minMargin = DimenUtils.dpToPx(context, 20f)
    private val peopleLine: Drawable = ColorUtils.loadDrawable(context, R.drawable.camera_people)!!

    init {
        paint.initPaint()
        paint.color = 0x5F000000
    }

    /**
     * The mask and overlay are drawn after super.onDraw, so they are painted over the image
     * content.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
        peopleLine.draw(canvas)
    }


    fun set(spec: PhotoSpec) {
        post {
            calculateRect(spec.width(), spec.height())
            path.reset()
            path.addRect(imageRectF, Path.Direction.CW)
            // The frame is added clockwise and the full view counter-clockwise; with EVEN_ODD fill
            // the frame lies inside both and stays clear, so only the surround is shaded.
            path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CCW)
            path.fillType = Path.FillType.EVEN_ODD

            val points = spec.points()
            // With no points, only the mask is redrawn and the drawable keeps its earlier bounds.
            if (points.isEmpty()) {
                invalidate()
                return@post
            }
            // 计算位置
            val top = ((points[8] + points[9]) / 2.0 * imageRectF.height()).toInt() + imageRectF.top.toInt()
            val size = ((points[4] + points[5]) / 2.0 / 0.6 * imageRectF.height()).toInt()
            val left = (imageRectF.width().toInt() - size) / 2 + imageRectF.left.toInt()
            peopleLine.setBounds(left, top, size + left, size + top)
            invalidate()
        }
    }


    /**
     * Shrinks one axis of the margin-reduced area to match the image ratio. Example: for 800x1000
     * (pr 0.8) and a 400x600 image (ir ≈0.667), targetWidth = (0.8-0.667)/0.8*800/2 ≈ 66, so the
     * frame is about 668x1000.
     */
    private fun calculateRect(iw: Int, ih: Int) {
        val myWidth = measuredWidth - minMargin * 2
        val myHeight = measuredHeight - minMargin * 2

        val pr = (myWidth.toFloat() / myHeight.toFloat())
        val ir = (iw.toFloat() / ih.toFloat())

        var targetWidth = 0
        var targetHeight = 0
        if (pr < ir) {
            targetHeight = ((ir - pr) / ir * myHeight / 2).toInt()
        } else {
            targetWidth = ((pr - ir) / pr * myWidth / 2).toInt()
        }

        // This indexed assignment calls RectF.set(left, top, right, bottom). The right and bottom
        // edges use width and height, while the available space used measuredWidth and
        // measuredHeight.
        imageRectF[minMargin + targetWidth.toFloat(), minMargin + targetHeight.toFloat(), width - (minMargin + targetWidth).toFloat()] =
            height - (minMargin + targetHeight).toFloat()

    }

    /**
     * Works the same way as the cache in SeekLayout, but returns a nullable result.
     */
    fun <T : View> findCachedViewById(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view as T?
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
