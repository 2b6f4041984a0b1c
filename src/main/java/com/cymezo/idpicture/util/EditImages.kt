package com.cymezo.idpicture.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec

/**
 * The images of a template ("mode") edit: the template as previewed, the photo cropped into the
 * template's logo window and that window's place, and the text layer drawn over them.
 */
object EditImages {

    /** The template as previewed; null before a template is chosen. */
    var singlePreview: Bitmap? = null
        private set

    /** The photo the logo window is cropped from, and the crop once made. */
    private var modelogocropBitmap: Bitmap? = null
    private var modelogoBitmap: Bitmap? = null

    /** The logo window in preview pixels; a size of 1 means no window. */
    private var logoLeft = 0f
    private var logoTop = 0f
    private var logosize1 = 1
    private var logosize2 = 1
    private var logoRadius = 0

    /** The template's texts, drawn at the preview's size. */
    var txtBitmap: Bitmap? = null

    /**
     * A new template: [mode] is its preview, [logoSource] the photo its logo window is cropped
     * from. An earlier crop is dropped. The spec's pixels are not needed: the preview sets the size.
     */
    fun setModeBitmaps(mode: Bitmap, logoSource: Bitmap?, spec: PhotoSpec) {
        singlePreview = mode
        modelogocropBitmap = logoSource
        modelogoBitmap = null
    }

    fun setLogoBounds(left: Float, top: Float, width: Int, height: Int, radius: Int) {
        logoLeft = left
        logoTop = top
        logosize1 = width
        logosize2 = height
        logoRadius = radius
    }

    fun getLogosize1(): Int = logosize1

    fun getLogosize2(): Int = logosize2

    fun getModelogocropBitmap(): Bitmap? = modelogocropBitmap

    fun setModelogoBitmap(bitmap: Bitmap) {
        modelogoBitmap = bitmap
    }

    fun hasEditedImage(): Boolean = singlePreview != null

    /** The template preview over the backdrop's gradient, at the preview's size. */
    fun buildBackdropPreview(backdrop: Backdrop, spec: PhotoSpec): Bitmap {
        val preview = singlePreview!!
        val result = Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val gradient = BitmapUtil.createGradientDrawable(backdrop)
        gradient.setBounds(0, 0, preview.width, preview.height)
        gradient.draw(canvas)
        canvas.drawBitmap(preview, 0f, 0f, Paint().apply { enableSmoothPaint() })
        return addLogoOverlay(spec, result)
    }

    /** [overlay] (the text layer, at [base]'s size) drawn over a copy of [base]. */
    fun applyMaskAndWatermark(base: Bitmap, overlay: Bitmap): Bitmap = drawBackdropOnBitmap(base, overlay)

    fun drawBackdropOnBitmap(base: Bitmap, overlay: Bitmap): Bitmap {
        val result = base.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(result).drawBitmap(overlay, 0f, 0f, Paint().apply { enableSmoothPaint() })
        return result
    }

    /**
     * The cropped logo drawn into the logo window of [bitmap], with the window's rounded corners;
     * [bitmap] itself when no logo was cropped. The window is scaled from the preview to
     * [bitmap]'s width.
     */
    fun addLogoOverlay(spec: PhotoSpec, bitmap: Bitmap): Bitmap {
        val logo = modelogoBitmap ?: return bitmap
        val preview = singlePreview ?: return bitmap
        val scale = bitmap.width.toFloat() / preview.width
        val rect = RectF(logoLeft, logoTop, logoLeft + logosize1, logoTop + logosize2)
        Matrix().apply { setScale(scale, scale) }.mapRect(rect)
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val shader = BitmapShader(logo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(Matrix().apply {
            setScale(rect.width() / logo.width, rect.height() / logo.height)
            postTranslate(rect.left, rect.top)
        })
        val paint = Paint().apply {
            enableSmoothPaint()
            this.shader = shader
        }
        Canvas(result).drawRoundRect(rect, logoRadius * scale, logoRadius * scale, paint)
        return result
    }
}
