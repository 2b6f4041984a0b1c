/*
 * Holds the bitmaps, keys and flags of the ID photo being edited in one process-wide object, and
 * turns them into single photos, print sheets and previews. The set* and show* methods choose
 * which variant (original, suited, turned, cloth-turned or wedding) becomes currentBack, the base
 * that the render methods read. composeFinalPhoto is the central path. It puts a gradient layer or
 * a backdrop gradient under the base, can retouch the base with the Beauty library using
 * beautifyMap, and can add a caption strip. composePaperLayout then places one photo in every slot
 * of the spec's paper. Several render methods catch failures and return a blank bitmap of the
 * spec's pixel size. clearAll resets most of the state between photos.
 */
package com.cymezo.idpicture.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log
import com.braviro.Beauty
import com.braviro.FairLevel
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.ClouthBtmapResult
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.TuringBitmap
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoPaper
import com.cymezo.idpicture.bean.photo.PhotoSpec
import kotlin.math.min

object NewImages {

    private var suitedBack: Bitmap? = null
    private var turnBack: Bitmap? = null
    private var clouthTurinBitmap: Bitmap? = null
    private var WeddingbeautyBack: Bitmap? = null
    private var WeddingSourceBack: Bitmap? = null
    private var watermaskBitmap: Bitmap? = null
    private var WeddingbeautyMask: Bitmap? = null
    private var WeddingSourceMask: Bitmap? = null
    /**
     * The base bitmap that the render methods read. Each setter and show* method below points it
     * somewhere new, and it stays null until one of them runs. With it null, renders throw or fall
     * back to a blank bitmap.
     */
    private var currentBack: Bitmap? = null
    private var weddingMask: Bitmap? = null
    private var figureBack: Bitmap? = null
    private var figureMask: Bitmap? = null
    private var suitedFront: Bitmap? = null
    private var clothFront: Bitmap? = null
    private var frontResult: ImageResult? = null
    private var backResult: ImageResult? = null
    private var edited = false

    var origin: Bitmap? = null
    /**
     * An alpha-only copy of currentBack. getMask builds it once and it is kept until clearAll.
     */
    private var mask: Bitmap? = null
    private var originBack: Bitmap? = null
    var currentBitmap: Bitmap? = null
    /**
     * Buffers filled by splitChannels, three bytes and one byte per pixel, and read back by
     * combineBeautifiedBytes. Each is reused while its size still fits.
     */
    private var faceBytes: ByteArray? = null
    private var faceInfo: ByteArray? = null
    private var maskBytes: ByteArray? = null
    /**
     * Retouch levels by key. When non-null, layerPhoto and composeFinalPhoto hand it to
     * applyBeauty, where any missing key counts as 0.
     */
    var beautifyMap: Map<String, Int>? = null
    private var beautifiedBytes: ByteArray? = null
    private var beautifiedBack: Bitmap? = null

    var oringinkey: String? = null //原照片的key
    var turnkey: String? = null //转正后的key
    var clothturinkey: String? = null
    var clouthkey: String? = null
    var noclouthnoturnkey: String? = null
    var figureback_key: String? = null

    var useLocal = true
    /** The processed photo's key, URL and signature, and its previews, as the cut gave them. */
    var key: String? = null
    var url: String? = null
    var sign: String? = null
    var originPreview: Bitmap? = null
    var turnPreview: Bitmap? = null
    /** Whether the retouched photo was made from the local result only (set by the preview). */
    var isLocalFlag = false
    /** Whether the user is editing the photo on the compare preview. */
    var isEditing = false
    /** The preview's cut results with and without clothes, and the key of the cut. */
    var clothBitmap: Bitmap? = null
    var noClothBitmap: Bitmap? = null
    var cutKey: String? = null

    /** Keeps a retouch [result]: one wearing a cloth ([suited]) in the cloth slot, else in the plain one. */
    fun keepRetouch(result: ImageResult, suited: Boolean) {
        if (suited) {
            clothBitmap = result.image
            clothturinkey = result.key
        } else {
            noClothBitmap = result.image
            turnkey = result.key
        }
    }
    /** Set while the retouched photo is being composed. */
    var processing = false
        private set

    /**
     * processing has a private setter, so other code changes it only through this method.
     */
    fun setProcessing(processing: Boolean) {
        this.processing = processing
    }
    private var suited = false
    /**
     * When either flag is true, composeFinalPhoto skips retouching even if beautifyMap is set.
     */
    var turing = false
    var turingBeauty = false
    private var Weddingsuited = false

    var weddingback_key: String? = null
    var weddingback_normal_key: String? = null
    var weddingorigin_key: String? = null
    var figureorigin_key: String? = null

    var beauty_template: String? = null
    var firstbeauty_template: String? = null
    var gender: String? = null

    var ImgKeyList: HashMap<Int, String> = hashMapOf()
    var ImgBitmapList: HashMap<Int, TuringBitmap> = hashMapOf()
    var ImgNewBitmapList: HashMap<Int, TuringBitmap> = hashMapOf()

    var clouthBtmapResults: MutableList<ClouthBtmapResult> = mutableListOf()

    //整体页面预览所用的
    private var paperPreview: Bitmap? = null
    //保存所用的
    private var singleForSave: Bitmap? = null
    private var singleForSaveWithText: Bitmap? = null
    private var paperForSave: Bitmap? = null
    //单页预览
    private var singlePreview: Bitmap? = null
    var singlePreviewWithText: Bitmap? = null
        private set
    var preViewBitmap: Bitmap? = null


    var no_wm_origin_img_url :Bitmap? = null
    var no_wm_img_url :Bitmap? = null
    var img_cut_url : Bitmap? = null
    var review_image_key: String? = null
    var preImageResult : ImageResult? = null
    var preTuringImageResult : ImageResult? = null

    fun setOriginBack(originBack: Bitmap) {
        NewImages.originBack = originBack
        // Also makes the original the current base, replacing any variant shown before.
        currentBack = originBack
    }

    fun setSuitedBack(suitedBack: Bitmap?) {
        this.suitedBack = suitedBack
        // A null argument empties the slot but leaves currentBack as it was. The same holds for
        // setTurnBack and setClouthTurinBitmap.
        if (suitedBack != null) currentBack = suitedBack
    }

    fun setTurnBack(turnBack: Bitmap?) {
        this.turnBack = turnBack
        if (turnBack != null) currentBack = turnBack
    }

    fun clearSuitedBack() {
        suitedBack = null
        // The current base goes back to the original, so it no longer points at the dropped suited
        // back.
        showSuitedBack(false)
    }

    fun setWeddingsuited(weddingsuited: Boolean) {
        Weddingsuited = weddingsuited
        // Without the chosen wedding bitmap (only the spec-detail path sets one), the current photo stays.
        currentBack = (if (Weddingsuited) WeddingbeautyBack else WeddingSourceBack) ?: currentBack
    }
    fun setClouthTurinBitmap(bitmap: Bitmap?) {
        clouthTurinBitmap = bitmap
        if (clouthTurinBitmap != null) currentBack = clouthTurinBitmap
    }

    fun setSuited(isSuited: Boolean) {
        // Only records the flag. Unlike the show* methods, it leaves currentBack alone.
        suited = isSuited
    }

    fun isSuited(): Boolean = suited

    fun showSuitedBack(isSuited: Boolean) {
        // With true and no suited back stored, currentBack becomes null and later renders that
        // need it fail. False restores originBack, which is itself null until setOriginBack runs.
        currentBack = if (isSuited) suitedBack else originBack
    }

    fun showTurnBack(boolean: Boolean) {
        // Same switch as showSuitedBack, using the turned back.
        currentBack = if (boolean) turnBack else originBack
    }

    fun showClouthTurinBack(boolean: Boolean) {
        currentBack = if (boolean) clouthTurinBitmap else originBack
    }

    fun setCurrentBack(bitmap: Bitmap) {
        currentBack = bitmap
    }

    fun getCurrentBack(): Bitmap? = currentBack

    fun hasSuitedBack(): Boolean = suitedBack != null

    fun getSuitedBack(): Bitmap? = suitedBack

    fun getTurnBack(): Bitmap? = turnBack

    fun getClouthTurinBitmap(): Bitmap? = clouthTurinBitmap

    fun getSinglePreview(): Bitmap? = singlePreview

    fun setWatermaskBitmap(water: Bitmap) {
        watermaskBitmap = water
    }

    fun getWatermaskBitmap(): Bitmap? = watermaskBitmap

    fun setFigureMask(maskBitmap: Bitmap) {
        figureMask = maskBitmap
    }

    fun getFigureMask(): Bitmap? = figureMask

    fun setFigureBack(bitmap: Bitmap?) {
        figureBack = bitmap
    }

    fun getFigureBack(): Bitmap? = figureBack

    fun setWeddingbeautyBack(bitmap: Bitmap) {
        WeddingbeautyBack = bitmap
    }

    fun setWeddingSourceBack(bitmap: Bitmap) {
        WeddingSourceBack = bitmap
    }

    fun setWeddingSourceMask(bitmap: Bitmap) {
        WeddingSourceMask = bitmap
    }

    fun getWeddingbeautyBack(): Bitmap? = WeddingbeautyBack

    fun getWeddingSourceBack(): Bitmap? = WeddingSourceBack

    fun getWeddingSourceMask(): Bitmap? = WeddingSourceMask

    fun setWeddingMask(mask: Bitmap?) {
        weddingMask = mask
    }

    /** The edited result of the photo's front side (edit mode 0). */
    fun setFrontResult(result: ImageResult) {
        frontResult = result
    }

    /** The edited result of the photo's back side. */
    fun setBackResult(result: ImageResult) {
        backResult = result
    }

    fun markEdited(edited: Boolean) {
        this.edited = edited
    }

    fun setSuitedFront(bitmap: Bitmap?) {
        suitedFront = bitmap
    }

    fun setClothFront(bitmap: Bitmap?) {
        clothFront = bitmap
    }

    /**
     * Keeps [result] as the photo's result. With a wedding back and mask set, the result's image
     * is laid through the mask over the back (scaled to the image) into preViewBitmap.
     */
    fun composeResult(result: ImageResult) {
        preImageResult = result
        val image = result.image ?: return
        val back = WeddingSourceBack ?: return
        val mask = weddingMask ?: return
        // The back and the mask are both scaled to the image's size so that all three line up
        // pixel for pixel. The copy makes the scaled back mutable for the Canvas.
        val composed = BitmapUtil.scaleExact(image.width, image.height, back).copy(Bitmap.Config.ARGB_8888, true)
        val person = BitmapUtil.tileCover(image, BitmapUtil.scaleExact(image.width, image.height, mask))
        Canvas(composed).drawBitmap(person, 0f, 0f, Paint().apply { enableSmoothPaint() })
        preViewBitmap = composed
    }

    fun getWeddingbeautyMask(): Bitmap? = WeddingbeautyMask

    fun isWeddingsuited(): Boolean = Weddingsuited

    fun setFaceInfo(decode: ByteArray) {
        faceInfo = decode
    }

    fun updateBeautifyMap(map: Map<String, Int>?) {
        beautifyMap = map
    }


    fun makePaperPreview(photoSpec: PhotoSpec): Bitmap {
        // Needs singlePreview from renderFigurePreview or renderFigureSingle. Without it the !!
        // throws, and a blank bitmap of the spec's pixel size is returned instead of a sheet.
        return try {
            val context = App.instance
            val singleImage = BitmapUtil.drawPhotoWithCaption(null, context, photoSpec, singlePreview!!, "")
            // The fixed caption asks for printing on six-inch or postcard-size photo paper.
            paperPreview = composePaperLayout(null, photoSpec, singleImage, "请使用六寸或明信片尺寸相纸冲印")
            paperPreview!!
        } catch (e: Exception) {
            Bitmap.createBitmap(photoSpec.widthPx, photoSpec.heightPx, Bitmap.Config.ARGB_8888)
        }
    }


    fun renderSinglePhoto(
        gradientLayer: Bitmap?,
        colorGradient: Backdrop?,
        photoSpec: PhotoSpec,
        photoDesc: String?
    ): Bitmap {
        // Draws on currentBack with retouching allowed (isBack true). The result is returned but
        // not stored. Any failure, such as having no current back, gives a blank spec-sized
        // bitmap.
        return try {
            val composedImage = composeFinalPhoto(
                gradientLayer,
                currentBack!!,
                colorGradient,
                true,
                photoSpec,
                photoDesc,
                App.instance
            )
            composedImage

        } catch (e: Exception) {
            Bitmap.createBitmap(photoSpec.widthPx, photoSpec.heightPx, Bitmap.Config.ARGB_8888)
        }
    }

    fun renderFigurePreview(colorGradient: Backdrop?, photoSpec: PhotoSpec, photoDesc: String?): Bitmap {
        return try {
            // The figure back is the gradient layer here, so it is stretched to the current base's
            // size and lies beneath it. The result is kept as singlePreview for makePaperPreview.
            singlePreview = renderOnBack(figureBack, colorGradient, photoSpec, photoDesc)
            singlePreview!!
        } catch (e: Exception) {
            Bitmap.createBitmap(photoSpec.widthPx, photoSpec.heightPx, Bitmap.Config.ARGB_8888)
        }
    }

    fun renderFigureBack(figureBack: Bitmap,colorGradient: Backdrop?, photoSpec: PhotoSpec, photoDesc: String?): Bitmap{
        // The argument is the base and the stored figureBack is the layer beneath it. There is no
        // try here, so failures reach the caller.
        return composeFinalPhoto(this.figureBack, figureBack, colorGradient, true, photoSpec, photoDesc, App.instance)
    }

    fun renderFigureSingle(colorGradient: Backdrop?, photoSpec: PhotoSpec, photoDesc: String?): Bitmap {
        // renderSinglePhoto always returns a bitmap, catching its own failures, so the !! holds.
        singlePreview = renderSinglePhoto(figureBack, colorGradient, photoSpec, photoDesc)
        return singlePreview!!
    }

    fun renderOnBack(gradientLayer: Bitmap?, colorGradient: Backdrop?, photoSpec: PhotoSpec, photoDesc: String?): Bitmap {
        // No try: a null currentBack throws here, and renderFigurePreview catches it.
        return composeFinalPhoto(
            gradientLayer,
            currentBack!!,
            colorGradient,
            true,
            photoSpec,
            photoDesc,
            App.instance
        )
    }

    fun renderPaperPreview(photoSpec: PhotoSpec, finalImage: Bitmap): Bitmap {
        // Lays an already rendered photo on the paper with the fixed printing hint and keeps the
        // sheet as paperPreview.
        paperPreview = composePaperLayout(null, photoSpec, finalImage, "请使用六寸或明信片尺寸相纸冲印")
        return paperPreview!!
    }

    fun buildSingleForSave(photoSpec: PhotoSpec, colorGradient: Backdrop, photoDesc: String?): Bitmap {
        return try {
            // The figure back is passed in as the gradient layer. photoSpec is
            // null here, so beauty is skipped, and a non-empty photoDesc ends in the blank
            // fallback because the caption height needs a spec.
            singleForSave = composeFinalPhoto(
                figureBack, currentBack!!, colorGradient,
                 false, null, photoDesc, App.instance
            )
            singleForSaveWithText = BitmapUtil.drawPhotoWithCaption(
                singleForSaveWithText,
                App.instance,
                photoSpec,
                singleForSave!!,
                ""
            )
            // renderPaperForSave reads this field with !!, so this method must run before it.
            singleForSaveWithText!!
        } catch (e: Exception) {
            Bitmap.createBitmap(photoSpec.widthPx, photoSpec.heightPx, Bitmap.Config.ARGB_8888)
        }
    }

    fun renderSized(
        gradientLayer: Bitmap?,
        colorGradient: Backdrop?,
        w: Int,
        h: Int,
        photoSpec: PhotoSpec,
        photoDesc: String?
    ): Bitmap {
        return try {
            // The base is stretched to exactly w by h. The output takes that size unless a
            // gradient layer of another size is given. photoSpec only sizes the blank fallback,
            // and no retouch or caption is applied.
            val scaledBack = BitmapUtil.scaleExact(w, h, currentBack!!)
            composeBackdrop(gradientLayer, scaledBack, colorGradient,  true)
        } catch (e: Exception) {
            Bitmap.createBitmap(photoSpec.widthPx, photoSpec.heightPx, Bitmap.Config.ARGB_8888)
        }
    }

    fun renderPaperForSave(photoSpec: PhotoSpec, photoDesc: String? = null): Bitmap {
        // The previous paperForSave is passed as the target. composePaperLayout paints it white
        // first, so nothing of the last sheet remains. A null photoDesc prints an empty caption.
        paperForSave = composePaperLayout(
            paperForSave,
            photoSpec,
            singleForSaveWithText!!,
            photoDesc
        )
        return paperForSave!!
    }

    fun getMask(): Bitmap {
        // Without a current back, an empty bitmap is returned and nothing is cached.
        val back = currentBack ?: return BitmapUtil.createEmptyBitmap()
        // Built only once. Later calls return this alpha copy even after currentBack changes,
        // until clearAll drops it.
        mask = mask ?: back.copy(Bitmap.Config.ALPHA_8, true)
        return mask!!
    }

    fun setWeddingBeautyMaskOrBack(weddingbeautyMaskORBack: Bitmap) {
        WeddingbeautyMask = weddingbeautyMaskORBack
    }
    /**
     * Returns the object to its starting state between photos. Some fields are not reset here and
     * survive, for example key, url, sign, clothBitmap, noClothBitmap, cutKey, both wedding masks
     * and Weddingsuited.
     */
    fun clearAll() {
        origin = null
        mask = null
        originBack = null
        suitedBack = null
        currentBack = null
        singlePreview = null
        singlePreviewWithText = null
        singleForSave = null
        singleForSaveWithText = null
        paperForSave = null
        paperPreview = null
        beautifyMap = null
        maskBytes = null
        faceBytes = null
        beautifiedBytes = null
        faceInfo = null
        suited = false
        this.figureback_key = null
        useLocal = true
        turing = false
        turnBack = null
        clouthTurinBitmap = null
        WeddingSourceBack = null
        WeddingbeautyBack = null

        this.oringinkey = null
        this.turnkey = null
        this.clothturinkey = null
        this.clouthkey = null
        noclouthnoturnkey = null
        preViewBitmap = null
        turingBeauty = false

        weddingback_key = null
        weddingback_normal_key = null
        watermaskBitmap = null
        weddingMask = null
        weddingorigin_key = null

        figureorigin_key = null
        figureBack = null
        figureMask = null
        suitedFront = null
        clothFront = null
        frontResult = null
        backResult = null
        edited = false

        beauty_template = null
        firstbeauty_template = null
        ImgKeyList.clear()
        ImgBitmapList.clear()
        gender = null
        ImgNewBitmapList.clear()

        img_cut_url = null
        preImageResult = null
        preTuringImageResult = null
        review_image_key = null
        no_wm_origin_img_url = null
        no_wm_img_url = null
        clouthBtmapResults.clear()
    }

    /**
     * Rebuilds four-byte pixels from faceBytes and maskBytes, undoing the order splitChannels
     * made. The first and third bytes of each triple swap back, and the mask byte becomes the
     * fourth. For example, 6 face bytes (two pixels) give 8 bytes. Both buffers must be set, with
     * maskBytes holding one byte per pixel.
     */
    private fun combineBeautifiedBytes() {
        val totalBytes = (faceBytes!!.size / 3) * 4
        beautifiedBytes = if (beautifiedBytes != null && beautifiedBytes!!.size == totalBytes) beautifiedBytes!! else ByteArray(totalBytes)
        for (i in 0 until faceBytes!!.size / 3) {
            beautifiedBytes!![i * 4 + 0] = faceBytes!![i * 3 + 2]
            beautifiedBytes!![i * 4 + 1] = faceBytes!![i * 3 + 1]
            beautifiedBytes!![i * 4 + 2] = faceBytes!![i * 3 + 0]
            beautifiedBytes!![i * 4 + 3] = maskBytes!![i]
        }
    }


    /**
     * Draws itemBitmap at the top-left corner of result, or of a new bitmap the item's size. With
     * a beautifyMap and isBack, the retouched copy is returned instead, and a failed retouch
     * (null) throws at the !!.
     */
    private fun layerPhoto(result: Bitmap?, itemBitmap: Bitmap, back: Backdrop, isBack: Boolean = true): Bitmap {
        val width = itemBitmap.width
        val height = itemBitmap.height
        val finalBitmap: Bitmap = result ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(finalBitmap)
        val paint = Paint()
        paint.enableSmoothPaint()

        canvas.drawBitmap(itemBitmap, 0f, 0f, paint)
        beautifyMap?.let { map ->
            if (isBack)
                return applyBeauty(map, finalBitmap)!!
        }
        return finalBitmap
    }

    /**
     * Fills the sheet (result, or a new bitmap the paper's size) with white. It then either writes
     * a refusal message or draws cut guides, the photo in every slot and a caption line.
     */
    private fun composePaperLayout(
        result: Bitmap?,
        photoSpec: PhotoSpec,
        singleImage: Bitmap,
        caption: String?,
    ): Bitmap {
        val backdrop = photoSpec.paper
        val width = backdrop.width
        val height = backdrop.height
        val bg: Bitmap = result ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bg)
        canvas.drawColor(Color.WHITE)

        val singleWidth = singleImage.width
        val singleHeight = singleImage.height
        val paint = Paint()
        paint.enableSmoothPaint()
        // Refuses when the photo covers more than 85% of the paper's area. For a 1800x1200 paper
        // the limit is 1,836,000 pixels, so a 1500x1300 photo (1,950,000) gets only the message.
        if (singleWidth * singleHeight > width * 0.85 * height) {
            paint.textAlign = Paint.Align.CENTER
            paint.color = Color.BLACK
            paint.textSize = 120f
            // The message says this spec offers no automatic layout. It is drawn centred at 120
            // px.
            val message = "该规格不提供自动排版"
            canvas.drawText(message, canvas.width / 2f, canvas.height / 2f, paint)
            return bg
        }

        paint.color = Color.rgb(66, 66, 66)
        paint.strokeWidth = 3f
        paint.style = Paint.Style.FILL
        // The guides come first so that each slot's white border and photo cover the lines inside
        // the slot.
        drawSlotGuides(backdrop,  canvas,  singleWidth, singleHeight,  paint)

        paint.color = Color.WHITE
        drawPaperSlots(singleImage, backdrop, canvas, paint)

        paint.color = Color.BLACK
        paint.textSize = 40f
        // fontMetricsInt.top is negative, so the baseline sits below 1120 by the ascent and the
        // caption's top lands near y 1120. This is a fixed position, not one taken from the paper
        // size.
        val y = (1120 - paint.fontMetricsInt.top).toFloat()
        canvas.drawText(caption ?: "", 100f, y, paint)

        return bg
    }

    /**
     * Marks each slot with lines across the whole sheet. A horizontal and a vertical line pass
     * through the slot's corner, and the far edges lie one photo width and one photo height away.
     * Any rotation other than 0, 90, 180, 270 or 360 gets only the two corner lines.
     */
    private fun drawSlotGuides(backdrop: PhotoPaper, canvas: Canvas, rotateWidth: Int, rotateHeight: Int, paint: Paint) {
        backdrop.slots?.forEach { slot ->
            val x = slot.x.toFloat()
            val y = slot.y.toFloat()
            val w = backdrop.width.toFloat()
            val h = backdrop.height.toFloat()
            canvas.drawLine(0f, y, w, y, paint)
            canvas.drawLine(x, 0f, x, h, paint)
            val angle = slot.rotation.toFloat()
            when (angle) {
                0f, 180f, 360f -> {
                    canvas.drawLine(x + rotateWidth, 0f, x + rotateWidth, h, paint)
                    canvas.drawLine(0f, y + rotateHeight, w, y + rotateHeight, paint)
                }
                // rotated slots swap the photo's width and height
                90f, 270f -> {
                    canvas.drawLine(x + rotateHeight, 0f, x + rotateHeight, h, paint)
                    canvas.drawLine(0f, y + rotateWidth, w, y + rotateWidth, paint)
                }
            }
        }
    }

    /**
     * For each slot, a matrix centres the photo on the origin, rotates it by the negated slot
     * rotation, shifts its rotated bounding box to start at zero, and then moves it to the slot's
     * corner. The same matrix maps a rectangle 8 px larger on every side, which is filled with the
     * white paint as a border before the photo is drawn over it.
     */
    private fun drawPaperSlots(singleImage: Bitmap, backdrop: PhotoPaper, canvas: Canvas, paint: Paint) {
        val singleWidth = singleImage.width.toFloat()
        val singleHeight = singleImage.height.toFloat()
            val cx = singleWidth / 2f
            val cy = singleHeight / 2f
            val boundsF = RectF()
            val m = Matrix()
            backdrop.slots
                ?.forEach { slot ->
                    m.reset()
                    val pts = floatArrayOf(0f, 0f, singleWidth, 0f, 0f, singleHeight, singleWidth, singleHeight)
                    boundsF.set(0f, 0f, singleWidth, singleHeight)
                    boundsF.inset(-8f, -8f)
                    m.postTranslate(-cx, -cy)
                    m.postRotate((-slot.rotation).toFloat())
                    m.mapPoints(pts)
                    // Example: a 300x400 photo in a 90° slot has centred corners at ±150, ±200,
                    // which rotate to x in -200..200 and y in -150..150. Shifting by 200 and 150
                    // makes it a 400x300 box starting at zero.
                    var left = Float.MAX_VALUE
                    // top starts at Float.MIN_VALUE, a tiny positive number. For a centred photo
                    // of non-zero height, the least corner y is negative and replaces it.
                    var top = Float.MIN_VALUE
                    pts.forEachIndexed { idx, fl ->
                        if (idx % 2 == 0) left = min(fl, left)
                        else top = min(fl, top)
                    }
                    m.postTranslate(-left, -top)
                    m.postTranslate(slot.x.toFloat(), slot.y.toFloat())
                    m.mapRect(boundsF)
                    canvas.drawRect(boundsF, paint)
                    canvas.drawBitmap(singleImage, m, paint)
                }
    }

    /**
     * Writes the preview label (预览图) in the bottom-right corner of result, which must be mutable
     * because a Canvas draws into it. With the right-aligned textPaint, the text's right edge sits
     * 32 px from the edge. A black copy 1 px lower-right is drawn first as a shadow under the
     * white one.
     */
    fun drawPreviewMark(result: Bitmap) {
        val resultWidth = result.width
        val resultHeight = result.height

        Log.i("123", "$resultWidth:$resultHeight")

        val canvas = Canvas(result)
        canvas.drawBitmap(result, 0f, 0f, null)
        // textPaint is shared, so the colour set here stays on it after the call.
        val paint = textPaint
        paint.color = Color.BLACK
        canvas.drawText("预览图", resultWidth.toFloat() - 31, resultHeight.toFloat() - 31f, paint)
        paint.color = Color.WHITE
        canvas.drawText("预览图", resultWidth.toFloat() - 32, resultHeight.toFloat() - 32f, paint)
    }

    /**
     * Treats byteCount / 4 as the pixel count, which assumes four bytes per pixel. In faceBytes
     * each pixel's first and third bytes swap places, and the fourth byte goes to maskBytes. For
     * example, a 2x1 bitmap gives 6 face bytes and 2 mask bytes.
     */
    private fun splitChannels(originBitmap: Bitmap) {
        val buffer = java.nio.ByteBuffer.allocate(originBitmap.byteCount)
        originBitmap.copyPixelsToBuffer(buffer)
        val bytes = buffer.array()
        val len = bytes.size / 4
        faceBytes = if (faceBytes != null && faceBytes!!.size == len * 3) faceBytes!! else ByteArray(len * 3)
        maskBytes = if (maskBytes != null && maskBytes!!.size == len) maskBytes!! else ByteArray(len)


        for (i in 0 until bytes.size / 4) {
            val b = bytes[i * 4 + 0]
            val g = bytes[i * 4 + 1]
            val r = bytes[i * 4 + 2]
            val m = bytes[i * 4 + 3]
            faceBytes!![i * 3 + 0] = r
            faceBytes!![i * 3 + 1] = g
            faceBytes!![i * 3 + 2] = b
            maskBytes!![i] = m
        }
    }

    private fun applyBeauty(map: Map<String, Int>, source: Bitmap): Bitmap? {
        // Each missing key becomes 0.0. The seven values go to FairLevel by position in this fixed
        // order.
        val fairLevel = FairLevel(
            map["leyelarge"]?.toDouble()?:0.0, map["reyelarge"]?.toDouble()?:0.0, map["mouthlarge"]?.toDouble()?:0.0, map["skinwhite"]?.toDouble()?:0.0,
            map["skinsoft"]?.toDouble()?:0.0, map["coseye"]?.toDouble()?:0.0, map["facelift"]?.toDouble()?:0.0
        )

        var temp: Bitmap? = null
        try {
            LogUtil.i(Beauty.BeautyVersion().toString())
            // Any exception is logged and null is returned; the retouching reads no face info.
            temp = Beauty().beauty(fairLevel, faceInfo ?: ByteArray(0), source)
            LogUtil.i(Beauty.BeautyVersion().toString())
        } catch (e1: Exception) {
            LogUtil.i(e1.toString())
        }
        return temp
    }

    /**
     * This initializer runs when NewImages is first used, so App.instance must be ready by then.
     */
    private val textPaint = Paint().also {
        it.enableSmoothPaint()
        // With right alignment, the x given to drawText is the text's right edge. drawPreviewMark
        // relies on this.
        it.textAlign = Paint.Align.RIGHT
        it.textSize = 32f
        it.typeface = App.instance.fontTypeface
    }

    /**
     * Builds a backdrop with no retouch or caption. The output is a copy of the gradient layer, at
     * its own size, or a transparent bitmap the size of back. A vertical gradient fills it when
     * the backdrop has no image, and then back is drawn over it.
     */
    fun composeBackdrop(
        gradientLayer: Bitmap?,
        back: Bitmap,
        colorGradient: Backdrop?,
        isBack: Boolean = true
    ): Bitmap {
        val outputWidth = back.width
        val outputHeight = back.height
        val outputBitmap: Bitmap? =
            if (gradientLayer == null) Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
            else gradientLayer.copy(Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(outputBitmap!!)
        // A null colorGradient also enters this branch, and then the !! throws a
        // NullPointerException.
        if (colorGradient?.image == null) {
            val shader = LinearGradient(
                0f,
                0f,
                0f,
                outputHeight.toFloat(),
                colorGradient!!.startColor,
                colorGradient.endColor,
                Shader.TileMode.CLAMP
            )
            Paint().apply {
                this.enableSmoothPaint()
                this.shader = shader
                canvas.drawRect(0f, 0f, outputWidth.toFloat(), outputHeight.toFloat(), this)
            }
        }

        Paint().apply {
            this.enableSmoothPaint()
            // This is integer division, so ratio exceeds 1 only when the width is at least twice
            // the height. A 600x400 back gives 1 and takes the else branch.
            val ratio = outputWidth / outputHeight
            if (ratio > 1) {
                // With a differently sized output, back is fitted into a centred band that keeps
                // its aspect. Example: a 1000x400 back on a 500x500 copy gives dstTop
                // 250-200=50... more exactly 250 - 200*500/1000 = 150 and dstBottom 350, a 500x200
                // band.
                val dstTop = outputBitmap.height / 2 - (outputHeight / 2) * outputBitmap.width / outputWidth
                val dstBottom = outputBitmap.height / 2 + (outputHeight / 2) * outputBitmap.width / outputWidth
                val dstRect = Rect(0, dstTop, outputBitmap.width, dstBottom)
                val srcRect = Rect(0, 0, back.width, back.height)
                // With matching sizes, the integer halves could leave dstRect one pixel short, for
                // example a height of 401 gives 0 to 400. So the full rectangle is used instead.
                if (outputBitmap.width == outputWidth && outputBitmap.height == outputHeight) {
                    canvas.drawBitmap(back, srcRect, Rect(0, 0, outputWidth, outputHeight), this)
                } else {
                    canvas.drawBitmap(back, srcRect, dstRect, this)
                }
            } else {
                val dstLeft = outputBitmap.width / 2 - (outputWidth / 2) * outputBitmap.height / outputHeight
                val dstRight = outputBitmap.width / 2 + (outputWidth / 2) * outputBitmap.height / outputHeight
                val dstRect = Rect(dstLeft, 0, dstRight, outputBitmap.height)
                val srcRect = Rect(0, 0, back.width, back.height)
                if (outputBitmap.width == outputWidth && outputBitmap.height == outputHeight) {
                    canvas.drawBitmap(back, srcRect, Rect(0, 0, outputWidth, outputHeight), this)
                } else {
                    canvas.drawBitmap(back, srcRect, dstRect, this)
                }
            }
        }
        return outputBitmap
    }

    /**
     * Builds one finished photo the size of baseLayer. Under the base goes the gradient layer
     * stretched to that size, or a transparent bitmap. A vertical colour gradient is added when
     * the backdrop has no image. The base goes on top, retouched when allowed, with an optional
     * white caption strip. The base's bottom captionHeight rows are cut off and the rest is
     * stretched over the output; the caption step squeezes it back, so the top part keeps its
     * scale.
     */
    fun composeFinalPhoto(
        gradientLayer: Bitmap?,
        baseLayer: Bitmap,
        colorGradient: Backdrop?,
        isBack: Boolean = true,
        photoSpec: PhotoSpec? = null,
        photoDesc: String?,
        context: Context
        ): Bitmap {
            val outputWidth = baseLayer.width
            val outputHeight = baseLayer.height
            // The spec's caption height is scaled to this output's width. Example: captionHeight
            // 60, widthPx 300 and an output 600 wide give 120 rows. A non-empty photoDesc with a
            // null photoSpec throws here.
            val captionHeight = if(photoDesc.isNullOrEmpty()) 0 else photoSpec?.captionHeight!!*outputWidth/photoSpec.widthPx

            val outputBitmap: Bitmap? =
                if (gradientLayer == null) Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
                else BitmapUtil.scaleExact(baseLayer.width, baseLayer.height, gradientLayer)
                    .copy(Bitmap.Config.ARGB_8888,true)


            Log.i("JNI","$outputWidth:$outputHeight")
            var composedBase = baseLayer
            // Retouching runs only when every condition holds: beautifyMap is set, isBack is true,
            // the spec does not set skipBeauty to true, and both turing flags are false. A null
            // from applyBeauty throws at the !!.
            if (beautifyMap != null && isBack && photoSpec != null && (photoSpec.skipBeauty == null || photoSpec.skipBeauty == false)
                && turing == false && turingBeauty == false
            ) {
                composedBase = applyBeauty(beautifyMap!!, baseLayer)!!
            }

            val canvas = Canvas(outputBitmap!!)
            // As in composeBackdrop, a null colorGradient throws at the !! inside this branch.
            if(colorGradient?.image == null){

                val shader = LinearGradient(
                    0f,
                    0f,
                    0f,
                    outputHeight.toFloat(),
                    colorGradient!!.startColor,
                    colorGradient.endColor,
                    Shader.TileMode.CLAMP
                )
                Paint().apply {
                    this.enableSmoothPaint()
                    this.shader = shader
                    canvas.drawRect(0f, 0f, outputWidth.toFloat(), outputHeight.toFloat(), this)
                }
            }

            Paint().apply {
                this.enableSmoothPaint()
                val ratio = outputWidth / outputHeight
                if (ratio > 1) {
                    val dstTop = outputBitmap.height / 2 - (outputHeight / 2) * outputBitmap.width / outputWidth
                    val dstBottom = outputBitmap.height / 2 + (outputHeight / 2) * outputBitmap.width / outputWidth
                    val dstRect = Rect(0, dstTop, outputBitmap.width, dstBottom)
                    // Leaves out the bottom captionHeight rows of the base. With no caption, it
                    // covers the whole base.
                    val srcRect = Rect(0, 0, outputWidth, outputHeight-captionHeight)
                    if (outputBitmap.width == outputWidth && outputBitmap.height == outputHeight) {
                        canvas.drawBitmap(
                            composedBase,
                            srcRect,
                            Rect(0, 0, outputWidth, outputHeight),
                            this
                        )
                    } else {
                        canvas.drawBitmap(composedBase, srcRect, dstRect, this)
                    }
                } else {
                    val dstLeft = outputBitmap.width / 2 - (outputWidth / 2) * outputBitmap.height / outputHeight
                    val dstRight = outputBitmap.width / 2 + (outputWidth / 2) * outputBitmap.height / outputHeight
                    val dstRect = Rect(dstLeft, 0, dstRight, outputBitmap.height)
                    val srcRect = Rect(0, 0, outputWidth, outputHeight-captionHeight)
                    if (outputBitmap.width == outputWidth && outputBitmap.height == outputHeight) {
                        canvas.drawBitmap(
                            composedBase,
                            srcRect,
                            Rect(0, 0, outputWidth, outputHeight),
                            this
                        )
                    } else {
                        canvas.drawBitmap(composedBase, srcRect, dstRect, this)
                    }

                }

                // Both checks are needed: captionHeight can be 0 for a non-empty description when
                // the spec's caption height rounds down to 0.
                if(captionHeight>0 && !photoDesc.isNullOrEmpty()){

                    val captionBitmap = Bitmap.createBitmap(outputWidth,outputHeight,Bitmap.Config.ARGB_8888)
                    val captionCanvas = Canvas(captionBitmap)
                    captionCanvas.drawColor(Color.WHITE)
                    // The composed photo is squeezed into the rows above the strip, reversing the
                    // stretch applied when the base was drawn.
                    captionCanvas.drawBitmap(outputBitmap,null,
                        Rect(0,0,outputWidth,outputHeight-captionHeight),
                        this)

                    // caption text is centred in the white strip at the bottom
                    this.typeface = App.instance.fontTypeface
                    this.textSize = photoSpec!!.fontSize.toFloat()*outputWidth/ photoSpec.widthPx
                    this.textAlign = Paint.Align.CENTER


                    // fontMetrics is this paint's own, read after textSize is set. Strip centre
                    // plus half the text's height minus its descent centres the glyph box on the
                    // strip. Example: height 720 and caption 120 put the centre at 660.
                    captionCanvas.drawText(photoDesc,outputWidth/2f,(outputHeight-captionHeight/2).toFloat()+(fontMetrics.bottom - fontMetrics.top)/2-fontMetrics.bottom, this)

                    return captionBitmap
                }else{

                    return outputBitmap
                }



            }

           return outputBitmap
        }
}
