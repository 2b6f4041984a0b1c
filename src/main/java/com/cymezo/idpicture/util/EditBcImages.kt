/*
 * Holds the photo-editing state that screens share in one singleton and renders images from it.
 * Callers set the original mask and background first. setBoolean then picks either the edited mask
 * or the original one, both for display and for applyBackdrop, which paints a gradient behind the
 * background image. The layout half takes one finished photo and repeats it at every slot of the
 * spec's paper on a white sheet, with cut lines through the slot edges.
 */
package com.cymezo.idpicture.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader

import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoPaper
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.view.maskEdit.AlphaMaker

import java.util.LinkedList
import kotlin.math.min

object EditBcImages {
    /**
     * Holds the last composite built by applyBackdrop. setOriginBack fills it only while it is
     * null, so a later origin back does not replace an earlier result.
     */
    var currentBack: Bitmap? = null
        private set
    var alphaMaker: AlphaMaker? = null
        private set
    var alikey: String? = null
    var originKey: String? = null
    private var orgin: Bitmap? = null
    private var backBitmap: Bitmap? = null
    var lines: LinkedList<AlphaMaker.Stroke>? = null
        private set
    private var originBack: Bitmap? = null
    /**
     * Returns backBitmap only after setBoolean(true), and the untouched original mask otherwise.
     */
    fun getDisplayBitmap(): Bitmap? = if(useBackBitmap) backBitmap else originMask
    private var originMask: Bitmap? = null

    fun setOriginMask(originMask: Bitmap?) {
        // A null argument throws here. The edited copy starts as the same bitmap until
        // updateAlphaMaker replaces it.
        this.originMask = originMask!!
        backBitmap = originMask
    }

    fun getOriginMask(): Bitmap? = originMask

    private var useBackBitmap = false
    /**
     * Keeps originMask, useBackBitmap and both keys. While the switch is on, getDisplayBitmap then
     * returns null, and applyBackdrop throws because originBack is gone.
     */
    fun alphaMaskClear() {
        originBack = null
        currentBack = null
        scrawBitmap = null
        backBitmap = null
        alphaMaker = null
    }

    fun resetBackBitmap() {
        useBackBitmap = false
        alphaMaker = null
        backBitmap = originMask
    }

    /**
     * Works like resetBackBitmap, but also clears both keys. The background images are kept.
     */
    fun reset() {
        useBackBitmap = false
        alphaMaker = null
        backBitmap = originMask
        alikey = null
        originKey = null
    }

    fun updateAlphaMaker(alphaMaker: AlphaMaker?, scrawBitmap: Bitmap?) {
        this.alphaMaker = alphaMaker
        // Flattens the stroke bitmap onto white at its own size before storing it. A null
        // scrawBitmap throws.
        this.backBitmap = scrawBitmap!!.let { BitmapUtil.drawOnWhite(null, App.instance, it.width, it.height, it, null) }
    }

    fun setOrgin(origin: Bitmap) {
        this.orgin = origin
    }

    fun getOrgin(): Bitmap? = orgin

    fun setOriginBack(originBack: Bitmap) {
        this.originBack = originBack
        currentBack = currentBack ?: originBack
    }

    fun getOriginBack(): Bitmap? = originBack

    private var scrawBitmap: Bitmap? = null

    fun setBoolean(boolean: Boolean) { useBackBitmap = boolean }

    fun createScrawBitmap(): Bitmap {
        // Needs setOriginMask to have run first. The result is stored so that alphaMaskClear can
        // drop it.
        scrawBitmap = BitmapUtil.toAlphaMask(originMask!!)
        return scrawBitmap!!
    }

    fun applyBackdrop(backdrop: Backdrop): Bitmap? {
        // originBack must already be set. With the switch off, no mask is passed, so the whole
        // background image is drawn over the gradient.
        currentBack = composeBackground(null, originBack!!, backdrop, if(useBackBitmap) backBitmap!! else null)
        return currentBack
    }

    // 在白底上按原图尺寸绘制
    fun drawScaledInto(dst: Bitmap?, back: Bitmap?): Bitmap {
        val w = back?.width
        val h = back?.height
        // A supplied dst is painted only over the back's width and height. back must be non-null,
        // or the !! throws.
        val newcanvas= dst ?: Bitmap.createBitmap(w!!, h!!, Bitmap.Config.ARGB_8888)
        val canvas2 = Canvas(newcanvas)
        canvas2.drawColor(Color.WHITE)
        val paint = Paint().also {
            it.apply { isAntiAlias = true; isDither = true }
        }
        canvas2.drawBitmap(back!!, null, Rect(0, 0, w!!, h!!), paint)
        return newcanvas
    }



    //生成背景图
    fun composeBackground(dst: Bitmap?, back: Bitmap, backdrop: Backdrop?, scrawBitmap: Bitmap?): Bitmap {
        val mask = scrawBitmap
        val backwidth = back.width
        val backheight = back.height
        // The copy is mutable ARGB_8888, so the Canvas below can draw on it.
        val orgin = drawScaledInto(null, back).copy(Bitmap.Config.ARGB_8888, true)!!
        val canvas2 = Canvas(orgin)
        val orPaint = Paint().also {
            it.apply { isAntiAlias = true; isDither = true }
        }
        val cusPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.apply {
                isAntiAlias = true;
                isFilterBitmap = true
                isDither = true
            }
        }
        // The gradient runs from startColor at y 0 to endColor at the bottom edge and covers the
        // whole white fill.
        backdrop?.let {colors->
                val shader = android.graphics.LinearGradient(
                    0f, 0f, 0f, backheight.toFloat(),
                    colors.startColor,
                    colors.endColor,
                    Shader.TileMode.CLAMP
                )
                val gradientPaint = Paint().also {
                    it.apply { isAntiAlias = true; isDither = true; setShader(shader) }
                }
                canvas2.drawRect(0f, 0f, backwidth.toFloat(), backheight.toFloat(), gradientPaint)
        }
        if(mask != null) {
            // When mask is an alpha-only bitmap, Android paints its covered pixels from the
            // shader, so only the parts of back under the mask show over the gradient.
            cusPaint.shader = BitmapShader(back, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            canvas2.drawBitmap(mask, 0f, 0f, cusPaint)
        }
        else  canvas2.drawBitmap(back, 0f, 0f, orPaint)
        return orgin
    }

    fun createBackdropBitmap(backdrop: Backdrop): Bitmap? {
        // Returns null while no composite exists. Otherwise it lays the gradient drawable under
        // currentBack, so its transparent areas show the backdrop.
        return currentBack?.let { bmp->
            val bmp_s = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
            val cvs = Canvas(bmp_s)
            val background = BitmapUtil.createGradientDrawable(backdrop)
            background.setBounds(0, 0, bmp.width, bmp.height)
            background.draw(cvs)
            cvs.drawBitmap(bmp, 0f, 0f, Paint())
            bmp_s
        }
    }

    // 宽大于高时按宽的比例等比缩放，否则按高的比例
    fun scaleBitmap(newWidth: Int, newHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        // One factor scales both axes, which keeps the aspect ratio. For 400×300 with a 200×100
        // target, width wins and the result is 200×150, taller than asked.
        if (width > height) {
            matrix.postScale(scaleWidth, scaleWidth)
        } else {
            matrix.postScale(scaleHeight, scaleHeight)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    fun createLayout(spec: PhotoSpec, bitmap: Bitmap): Bitmap {
        val  photoN =
            BitmapUtil.drawPhotoWithCaption(null,App.instance,spec,bitmap,"")

        return composePaper(null, spec, photoN)
    }

    private fun composePaper(
        photoPreview: Bitmap?,
        photoSpec: PhotoSpec,
        bmp: Bitmap,
        text: String? = "请使用六寸或明信片尺寸相纸冲印"
    ): Bitmap  {
        val photoPaper = photoSpec.paper
        val W = photoPaper.width
        val H = photoPaper.height

        // 画布
        val canvas = photoPreview ?: Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val canvas2 = Canvas(canvas)
        canvas2.drawColor(Color.WHITE)

        // 一个照片的宽高
        val w = bmp.width
        val h = bmp.height

        val paint = Paint().also {
            it.isAntiAlias = true
            it.isDither = true
        }

        // Lays out only when one photo's area is at most 85% of the paper's. On a 1000×1000 sheet,
        // a 900×900 photo (810000 ≤ 850000) is laid out, while a 950×950 photo gets the centered
        // notice instead.
        if (w*h <= W * 0.85 * H) {
            paint.color = Color.rgb(66, 66, 66)
            paint.strokeWidth = 3F
            paint.style = Paint.Style.FILL
            // Cut lines go first, so the white slot borders drawn next hide them around each
            // photo.
            drawCutLines(photoPaper, canvas2, w, h, paint)
            paint.color = Color.WHITE
            drawBitmapSlots(bmp, photoPaper, canvas2, paint)
            paint.color = Color.BLACK
            paint.textSize = 40f
            // fontMetricsInt.top is negative, so subtracting it puts the text's top near y 1120,
            // at x 100 on any paper size.
            canvas2.drawText(text ?: "", 100f, (1120 - paint.fontMetricsInt.top).toFloat(), paint)
        }
        else {
            paint.textAlign = Paint.Align.CENTER
            paint.color = Color.BLACK
            paint.textSize = 120f
            canvas2.drawText("该规格不提供自动排版", canvas2.width / 2f, canvas2.height / 2f, paint)
        }
        return canvas
    }

    /**
     * 画切线
     */
    private fun drawCutLines(photoPaper: PhotoPaper, canvas2: Canvas, w: Int, h: Int, paint: Paint) {
        // Each slot gets full-length lines through its top and left edges. The right and bottom
        // lines use w and h swapped for 90 and 270 degrees, and other rotations get no right or
        // bottom line.
        photoPaper.slots?.forEach { slot ->
            val left = slot.x.toFloat()
            val top = slot.y.toFloat()
            val paperWidth = photoPaper.width.toFloat()
            val paperHeight = photoPaper.height.toFloat()
            canvas2.drawLine(0f, top, paperWidth, top, paint)
            canvas2.drawLine(left, 0f, left, paperHeight, paint)
            if (slot.rotation == 180 || slot.rotation == 0 || slot.rotation == 360) {
                canvas2.drawLine(left + w, 0f, left + w, paperHeight, paint)
                canvas2.drawLine(0f, top + h, paperWidth, top + h, paint)
            } else if (slot.rotation == 90 || slot.rotation == 270) {
                canvas2.drawLine(left + h, 0f, left + h, paperHeight, paint)
                canvas2.drawLine(0f, top + w, paperWidth, top + w, paint)
            }
        }
    }


    /**
     * 放照片
     */
    private fun drawBitmapSlots(
        bmp: Bitmap,
        photoPaper: PhotoPaper,
        canvas: Canvas,
        paint: Paint
    ) {
        val w = bmp.getWidth()
        val h = bmp.getHeight()
        val pw = w / 2F
        val ph = h / 2F
        val rectF = RectF()
        val matrix = Matrix()
        photoPaper.slots?.forEach { slot ->
            matrix.reset()

            val polys = floatArrayOf(
                0F, 0F, w.toFloat(),
                0F, 0F, h.toFloat(),
                w.toFloat(), h.toFloat()
            )

            // The bitmap bounds, grown by 8 pixels on each side, become the white border drawn
            // under the photo.
            rectF[0F, 0F, w.toFloat()] = h.toFloat()
            rectF.inset(-8F, -8F)

            // Rotates about the photo center, then shifts by the smallest rotated corner
            // coordinates, which puts the rotated box's top-left at the slot. For example, a
            // 100×200 photo at 90 degrees has corners at x ±100 and y ±50, so it moves by (100,
            // 50) and covers 200×100 from slot.x, slot.y.
            matrix.postTranslate(-pw, -ph)
            matrix.postRotate(-slot.rotation.toFloat())
            matrix.mapPoints(polys)

            var min_x = Float.MAX_VALUE
            var min_y = Float.MIN_VALUE

            val n = polys.size
            var i = 0

            while (i < n) {
                min_x = if (i % 2 == 0) min(polys[i], min_x) else min_x

                min_y = if (i % 2 == 1) min(polys[i], min_y) else min_y

                i++
            }

            matrix.postTranslate(-min_x, -min_y)

            matrix.postTranslate(slot.x.toFloat(), slot.y.toFloat())

            // The border rect goes through the same transform, so it is rotated and placed
            // together with the photo.
            matrix.mapRect(rectF)

            canvas.drawRect(rectF, paint)
            canvas.drawBitmap(
                bmp, matrix,
                paint
            )

        }
    }
}
