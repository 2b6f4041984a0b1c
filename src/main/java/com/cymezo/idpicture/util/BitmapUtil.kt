package com.cymezo.idpicture.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import androidx.exifinterface.media.ExifInterface
import com.cymezo.idpicture.App
import com.cymezo.idpicture.global.Constants
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.PrintBeanItem
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoPaper
import com.cymezo.idpicture.bean.photo.PhotoSpec
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer

object BitmapUtil {


    /**
     * This is a 4x5 ColorMatrix. All RGB rows are zero and the alpha row takes only the red input.
     * Example: a pixel with red 200 gives alpha 200, whatever its own alpha.
     */
    private val MASK = floatArrayOf(
        0f, 0f, 0f, 0f, 0f,
        0f, 0f, 0f, 0f, 0f,
        0f, 0f, 0f, 0f, 0f,
        1f, 0f, 0f, 0f, 0f
    )

    private const val PIXELS_PER_INCH: Byte = 1

    /**
     * Draws the alpha mask of [cover] with XOR over an optional [backdrop] gradient.
     */
    fun applyXorMask(cover: Bitmap, backdrop: Backdrop?): Bitmap {
        val alphaImage = toAlphaMask(cover)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // With XOR, pixels where both the backdrop and the mask are opaque become transparent.
        // Pixels covered by only one of them keep that one.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        val result = Bitmap.createBitmap(alphaImage.width, alphaImage.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Without a backdrop the canvas is empty, so XOR leaves the mask drawn in the paint's
        // default black.
        backdrop?.let {
            val gradient = createGradientDrawable(it)
            gradient.setBounds(0, 0, alphaImage.width, alphaImage.height)
            gradient.draw(canvas)
        }
        canvas.drawBitmap(alphaImage, 0f, 0f, paint)
        return result
    }

    /**
     * Draws the alpha mask of [cover] using [src] as a repeating shader.
     */
    fun tileCover(src: Bitmap, cover: Bitmap): Bitmap {
        val paint = Paint()
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        paint.shader = BitmapShader(src, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        // An ALPHA_8 bitmap is colored by the paint, so the repeating src shader shows through the
        // mask. Tiles start at (0,0). The result has src's size, and any part of the mask beyond
        // it is clipped.
        canvas.drawBitmap(toAlphaMask(cover), 0f, 0f, paint)
        return result
    }

    /**
     * Keeps the touched-up [mask] as the cut-out's outline: the cut-out's colours, made opaque,
     * show where the mask does, and the result becomes the photo's cut-out.
     */
    fun saveMask(mask: Bitmap) {
        val back = NewImages.getCurrentBack() ?: return
        val opaque = Bitmap.createBitmap(back.width, back.height, Bitmap.Config.ARGB_8888)
        val toOpaque = floatArrayOf(1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 255f)
        Canvas(opaque).drawBitmap(back, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(toOpaque) })
        val result = Bitmap.createBitmap(back.width, back.height, Bitmap.Config.ARGB_8888)
        // An ALPHA_8 bitmap is coloured by the paint, here by the opaque cut-out.
        val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { shader = BitmapShader(opaque, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(result).drawBitmap(mask, null, Rect(0, 0, back.width, back.height), paint)
        NewImages.setOriginBack(result)
    }

    /**
     * Composes the final photo from [back] with an optional backdrop gradient and an optional caption.
     *
     * @param dst An existing bitmap that is scaled to the size of [back] and drawn on, or null to create a new one.
     * @param back The photo bitmap.
     * @param backdrop Optional backdrop; its gradient is drawn when it has no image.
     * @param spec Spec used for the proportional caption height and text size.
     * @param extraInfo Optional caption text drawn below the photo.
     * @return The composed bitmap.
     */
    fun composeFinalPhoto(
        dst: Bitmap?,
        back: Bitmap,
        backdrop: Backdrop?,
        spec: PhotoSpec? = null,
        extraInfo: String?,
        context: Context
    ): Bitmap {

        val width = back.width
        val height = back.height

        // The caption height is scaled from spec pixels to back's width, multiplying before the
        // integer division. Example: captionHeight 60, widthPx 295, width 590 gives 120. A
        // non-empty extraInfo requires a non-null spec.
        val margin = if (extraInfo.isNullOrEmpty()) 0 else spec?.captionHeight!! * width / spec?.widthPx!!
        val bitmap = if (dst == null) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } else {
            // dst is scaled to back's size so both layers align. The copy makes it mutable for
            // Canvas.
            scaleExact(back.width, back.height, dst).copy(Bitmap.Config.ARGB_8888, true)
        }

        val canvas = Canvas(bitmap!!)

        // A backdrop with an image gets no gradient here; only dst supplies its background.
        if (backdrop != null && backdrop.imageUrl == null) {
            val linearGradient =
                LinearGradient(0f, 0f, 0f, height.toFloat(), backdrop.startColor, backdrop.endColor, Shader.TileMode.CLAMP)
            val paint = Paint()
            paint.enableSmoothPaint()
            paint.shader = linearGradient
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }


        val transFront = Paint()
        transFront.enableSmoothPaint()
        // This is integer division, so it is true only when width is at least twice height.
        // Example: 300x200 gives 1 and takes the else branch.
        if (width / height > 1) {
            val top = bitmap.height / 2 - ((height / 2 * bitmap.width).toDouble() / width).toInt()
            val bottom =
                bitmap.height / 2 + ((height / 2 * bitmap.width).toDouble() / width).toInt()

            val srcRect = Rect(0, top, bitmap.width, bottom)
            val dstRect = Rect(0, 0, width, height - margin)
            if (bitmap.width == width && bitmap.height == height) {
                // The source rect excludes the bottom margin rows of back and is stretched to full
                // height. The caption step squeezes it back into the upper height - margin rows.
                canvas.drawBitmap(back, dstRect, Rect(0, 0, width, height), transFront)
            } else
                canvas.drawBitmap(back, dstRect, srcRect, transFront)
        } else {
            val left = bitmap.width / 2 - ((width / 2 * bitmap.height).toDouble() / height).toInt()
            val right = bitmap.width / 2 + ((width / 2 * bitmap.height).toDouble() / height).toInt()
            val srcRect = Rect(left, 0, right, bitmap.height)
            val dstRect = Rect(0, 0, width, height - margin)
            if (bitmap.width == width && bitmap.height == height) {
                canvas.drawBitmap(back, dstRect, Rect(0, 0, width, height), transFront)
            } else
                canvas.drawBitmap(back, dstRect, srcRect, transFront)
        }


        if (margin > 0) {

            /* copy the photo onto a white canvas and leave room for the caption */
            val border = 0
            val inner = Paint()
            inner.enableSmoothPaint()

            val angle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val transFrame = Canvas(angle)

            transFrame.drawColor(Color.WHITE)

            // The composed photo is shrunk into the area above the caption strip. The strip stays
            // white.
            transFrame.drawBitmap(bitmap, null, Rect(border, border, width, height - margin), inner)

            if (margin != 0) {
                inner.typeface = App.instance.fontTypeface
                // The caption size is scaled the same way as the margin.
                val captionSize = spec?.captionSize?.toFloat()!! * width / spec?.widthPx!!
                inner.textSize = captionSize
                inner.textAlign = Paint.Align.CENTER
                val fontMetrics = inner.fontMetrics
                val x: Float = width.toFloat()
                // This places the text's vertical middle on the strip's center. Example: top -40,
                // bottom 10 gives baseline = center + 15, so the text spans center - 25 to center
                // + 25.
                val y: Float = (height - margin / 2).toFloat() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
                transFrame.drawText(extraInfo!!, x / 2.0f, y, inner)
            }

            // With a caption, a new bitmap is returned and bitmap is not.
            return angle
        }

        return bitmap
    }

    /**
     * Scales [back] to the size of [src], draws [src] on it and then the XOR layer of [cover].
     */
    fun layerOver(back: Bitmap, src: Bitmap, cover: Bitmap): Bitmap {
        val transBack = Paint()
        val a = scaleExact(src.width, src.height, back)
        // The copy gives a mutable bitmap, which Canvas requires.
        val srcBitmap = a.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(srcBitmap)

        canvas.drawBitmap(src, 0f, 0f, transBack)

        // ov is built from the scaled back rather than from this canvas, so src drawn above
        // remains beneath it.
        val ov = layerWithXor(a, cover)
        canvas.drawBitmap(ov, 0f, 0f, transBack)
        return srcBitmap
    }

    /**
     * Composes a photo preview with an optional caption below the photo on a transparent canvas.
     *
     * Reuses [realBitmap] if its size fits.
     */
    fun drawPhotoWithCaption(realBitmap: Bitmap?, context: Context, photoSpec: PhotoSpec, bitmap: Bitmap, extraInfo: String?): Bitmap {
        val width = photoSpec.widthPx
        val height = photoSpec.heightPx
        val margin = if (extraInfo.isNullOrEmpty()) 0 else photoSpec.captionHeight
        val paint = Paint()
        paint.enableSmoothPaint()
        var result = realBitmap
        // Reuse needs realBitmap to be exactly width by height + margin; otherwise a width by
        // height bitmap is allocated.
        if (result == null || result.width != width || result.height != height + margin) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(result!!)
        canvas.drawColor(Color.TRANSPARENT)
        // This keeps the aspect ratio at full width. Example: a 600x800 bitmap at width 300 gives
        // 400.
        val scaledHeight = ((bitmap.height * width).toFloat() / bitmap.width).toInt()
        canvas.drawBitmap(bitmap, null, Rect(0, 0, width, scaledHeight), paint)
        if (margin != 0) {
            paint.typeface = App.instance.fontTypeface
            paint.textSize = photoSpec.captionSize.toFloat()
            paint.textAlign = Paint.Align.CENTER
            val fontMetrics = paint.fontMetrics
            LogUtil.d("$height:$margin:${fontMetrics.descent}:${fontMetrics.ascent}")
            // The baseline is the strip center plus the descent.
            val y = height - margin / 2 + fontMetrics.descent
            canvas.drawText(extraInfo!!, width / 2.0f, y, paint)
        }
        return result
    }

    /**
     * Draws [bitmap] stretched over a white bitmap of the given size, reusing [realBitmap] if its size matches.
     */
    fun drawOnWhite(realBitmap: Bitmap?, context: Context, width: Int, height: Int, bitmap: Bitmap, extraInfo: String?): Bitmap {
        val paint = Paint()
        paint.enableSmoothPaint()
        var result = realBitmap
        if (result == null || result.width != width || result.height != height) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(result!!)
        // A white fill first means transparent pixels come out white. The bitmap is stretched
        // without keeping its aspect ratio.
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), paint)
        return result
    }

    /**
     * Draws the share poster: the poster background with up to four photos framed in its center area.
     *
     * @param bitmaps Photos to place; one to four are laid out.
     * @return A white-background bitmap the size of the poster background.
     */
    fun makeSharePoster(bitmaps: List<Bitmap>): Bitmap {

        val transBack = Paint()
        val future = BitmapFactory.decodeResource(App.instance.resources, R.drawable.icon_share_turing_bg)
        // The photo area covers 80% of the width and 61% of the height of the background, spanning
        // x 0.1 to 0.9 and y 0.25 to 0.86.
        val widthAlone = (future.width * 0.8).toInt()
        val heightAlone = (future.height * 0.61).toInt()

        val cloudBitmap = Bitmap.createBitmap(future.width, future.height, Bitmap.Config.ARGB_8888)
        val cloudCanvas = Canvas(cloudBitmap)
        cloudCanvas.drawColor(Color.WHITE)
        cloudCanvas.drawBitmap(future, 0f, 0f, transBack)

        // An empty list throws here. More than four photos draw only the background.
        val firstPhoto = bitmaps[0]
        val bitmapWidth = firstPhoto.width
        val bitmapHeight = firstPhoto.height


        val canvasWidth: Float = widthAlone.toFloat()
        val canvasHeight: Float = heightAlone.toFloat()


        // margins that keep the first photo's aspect ratio inside the area
        var topMargin: Int
        var leftMargin = 0
        val sizeRat: Float
        sizeRat = bitmapWidth * 1.0f / bitmapHeight
        // The area is letterboxed to the first photo's aspect ratio. Example: area 800x610 and a
        // 3:4 photo (0.75) give leftMargin (800 - 457.5)/2 = 171 and topMargin 0.
        if (canvasWidth * 1f / canvasHeight < sizeRat) {
            topMargin = ((canvasHeight - canvasWidth / sizeRat) / 2).toInt()
        } else {
            leftMargin = ((canvasWidth - canvasHeight * sizeRat) / 2).toInt()
            topMargin = 0
        }
        val testWidth = widthAlone - leftMargin * 2
        val testHeight = heightAlone - topMargin * 2

        val fullWidth = future.width
        val fullHeight = future.height

        val xSpaceBitmap = Paint()
        xSpaceBitmap.color = Color.parseColor("#233CFF")

        if (bitmaps.size == 1) {
            val left = (fullWidth * 0.1 + leftMargin).toInt()
            val top = (fullHeight * 0.25 + topMargin).toInt()
            val right = (fullWidth * 0.9 - leftMargin).toInt()
            val bottom = (fullHeight * 0.86 - topMargin).toInt()
            val rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)
            // The photo is inset 2 px so that a 2 px frame in the fill color shows around it.
            cloudCanvas.drawBitmap(firstPhoto, null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)
        } else if (bitmaps.size == 2) {
            // With two photos, the first goes in the top-left half and the second in the
            // bottom-right, split at the page center and half the fitted height.
            var left = (fullWidth * 0.1 + leftMargin).toInt()
            var top = (fullHeight * 0.25 + topMargin).toInt()
            var right = fullWidth / 2
            var bottom = (fullHeight * 0.25 + testHeight / 2f).toInt()
            var rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)


            cloudCanvas.drawBitmap(firstPhoto, null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)

            left = fullWidth / 2
            top = (fullHeight * 0.25 + testHeight / 2f).toInt()
            right = (fullWidth * 0.9 - leftMargin).toInt()
            bottom = (fullHeight * 0.86 - topMargin).toInt()
            rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)

            cloudCanvas.drawBitmap(bitmaps[1], null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)


        } else if (bitmaps.size == 3) {
            var left = (fullWidth * 0.1 + leftMargin).toInt()
            var top = (fullHeight * 0.25 + topMargin).toInt()
            var right = fullWidth / 2
            var bottom = (fullHeight * 0.25 + testHeight / 2f).toInt()
            var rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)

            cloudCanvas.drawBitmap(firstPhoto, null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)

            left = fullWidth / 2
            top = (fullHeight * 0.25 + topMargin).toInt()
            right = (fullWidth * 0.9 - leftMargin).toInt()
            bottom = (fullHeight * 0.25 + testHeight / 2f).toInt()
            rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)

            cloudCanvas.drawBitmap(bitmaps[1], null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)

            // The third photo sits centered below the first two, narrowed by a quarter of the
            // fitted width on each side.
            left = (fullWidth * 0.1 + leftMargin + testWidth / 4f).toInt()
            top = (fullHeight * 0.25 + testHeight / 2f).toInt()
            right = (fullWidth * 0.9 - leftMargin - testWidth / 4f).toInt()
            bottom = (fullHeight * 0.86 - topMargin).toInt()
            rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)

            cloudCanvas.drawBitmap(bitmaps[2], null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)

        } else if (bitmaps.size == 4) {
            // With four photos, they form a 2x2 grid split at the page center.
            var left = (fullWidth * 0.1 + leftMargin).toInt()
            var top = (fullHeight * 0.25 + topMargin).toInt()
            var right = fullWidth / 2
            var bottom = (fullHeight * 0.25 + testHeight / 2f).toInt()
            var rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)

            cloudCanvas.drawBitmap(firstPhoto, null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)

            left = fullWidth / 2
            top = (fullHeight * 0.25 + topMargin).toInt()
            right = (fullWidth * 0.9 - leftMargin).toInt()
            bottom = (fullHeight * 0.25 + testHeight / 2f).toInt()
            rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)

            cloudCanvas.drawBitmap(bitmaps[1], null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)


            left = (fullWidth * 0.1 + leftMargin).toInt()
            top = (fullHeight * 0.25 + testHeight / 2f).toInt()
            right = fullWidth / 2
            bottom = (fullHeight * 0.86 - topMargin).toInt()
            rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)

            cloudCanvas.drawBitmap(bitmaps[2], null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)


            left = fullWidth / 2
            top = (fullHeight * 0.25 + testHeight / 2f).toInt()
            right = (fullWidth * 0.9 - leftMargin).toInt()
            bottom = (fullHeight * 0.86 - topMargin).toInt()
            rect = Rect(left, top, right, bottom)
            cloudCanvas.drawRect(rect, xSpaceBitmap)

            cloudCanvas.drawBitmap(bitmaps[3], null, Rect(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2), transBack)

        }


        return cloudBitmap

    }

    /**
     * Rotates a bitmap according to the EXIF orientation tag of the file at [picturePath].
     *
     * @param picturePath Path to the image file whose EXIF orientation is read.
     * @param bitmap The bitmap to rotate.
     * @return A new bitmap rotated to the correct orientation, or [bitmap] unchanged if no rotation is needed.
     */
    fun rotateByExif(picturePath: String?, bitmap: Bitmap): Bitmap {
        // Missing or unreadable EXIF data gives 0, and bitmap is returned as the same instance.
        val degrees = if (picturePath.isNullOrEmpty()) {
            0
        } else {
            readExifRotation(picturePath)
        }
        if (degrees == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Reads the EXIF "Orientation" tag from a file and returns the corresponding rotation degrees.
     *
     * EXIF orientation codes 3, 6 and 8 map to 180, 90 and 270 degrees; anything else gives 0.
     */
    private fun readExifRotation(path: String): Int {
        var exifInterface: ExifInterface? = null
        var degree = 0
        try {
            exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            degree = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            LogUtil.e(e)
        }
        return degree
    }

    /**
     * Saves a JPEG bitmap with JFIF density and optional size limits.
     *
     * @param bitmap Source image.
     * @param directory Directory.
     * @param filename Output filename.
     * @param maxSize Maximum file size in KB; the quality is lowered until the file is below it.
     * @param minSize Minimum file size in KB; the EXIF user comment is padded if the file is too small.
     * @param dpi DPI value written into the JFIF density fields.
     * @return Absolute path to the saved file.
     */
    fun saveWithExif(bitmap: Bitmap, directory: File, filename: String, maxSize: Int?, minSize: Int?, dpi: Int): String {

        val f = File(directory, filename)

        // Up to Q the file is written directly; above Q it goes through MediaStoreUtils.
        // directory.path must contain "Pictures/", or substring(-1) throws.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            writeCompressedJpeg(bitmap, f, maxSize, dpi)
            // Padding happens after the JPEG is written, because it measures and edits the file on
            // disk.
            padExifToSize(minSize, dpi, f)
        } else {
            directory.path.substring(directory.path.indexOf("Pictures/"))
            // 9 is the length of "Pictures/", so "/sdcard/Pictures/a/b" becomes "a/b".
            val pic = directory.path.substring(directory.path.indexOf("Pictures/") + 9)
            LogUtil.d(pic)
            MediaStoreUtils.saveImage(App.instance, bitmap, directory.path.substring(directory.path.indexOf("Pictures/") + 9), filename, minSize, maxSize, dpi)
        }

        // On the MediaStore branch, the path is composed from directory and filename only; this
        // method itself writes nothing to it.
        return f.absolutePath
    }

    /**
     * Saves already encoded image bytes to the given directory and filename.
     */
    fun saveBytes(bitmap: ByteArray, directory: File, filename: String): String {

        val f = File(directory, filename)

        // This uses the same version split and "Pictures/" precondition as saveWithExif.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            writeBytes(bitmap, f)
        } else {
            directory.path.substring(directory.path.indexOf("Pictures/"))
            val pic = directory.path.substring(directory.path.indexOf("Pictures/") + 9)
            LogUtil.d(pic)
            MediaStoreUtils.saveImageBytes(App.instance, bitmap, directory.path.substring(directory.path.indexOf("Pictures/") + 9), filename)
        }

        return f.absolutePath
    }

    /**
     * Loads an image file into a bitmap.
     */
    @Throws(IOException::class)
    fun loadBitmapFromUrl(url: String): Bitmap {
        val byteArray = readFileBytes(url)
        // A missing or unreadable file makes readFileBytes return null, and the !! throws
        // NullPointerException, not IOException.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray?.size!!)
    }

    /**
     * Saves a bitmap to [file] in the given format and returns the file path, or "" if the file cannot be opened.
     */
    fun saveBitmap(bitmap: Bitmap, file: File, imgType: Bitmap.CompressFormat): String {
        var stream: FileOutputStream? = null
        try {
            stream = FileOutputStream(file)
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(imgType, 100, stream)
        } catch (ex: FileNotFoundException) {
            // 存储到本地发生错误，直接吞噬它吧
            LogUtil.e(ex)
            return ""
        } finally {
            closeQuietly(stream)
        }
        return file.absolutePath
    }

    /**
     * Writes a JPEG bitmap to a file without EXIF or file-size handling.
     */
    /**
     * Turns a taken or picked photo upright in its file, by its EXIF orientation, and lets the
     * media store know of it.
     */
    fun processPhoto(path: String?, context: Context) {
        if (path.isNullOrEmpty()) return
        val bitmap = BitmapFactory.decodeFile(path) ?: return
        val upright = rotateByExif(path, bitmap)
        if (upright !== bitmap) {
            // A failed write leaves the photo as it was.
            try {
                writeJpeg(upright, File(path))
            } catch (e: RuntimeException) {
                LogUtil.e(e)
            }
        }
        scanMediaFile(path, context)
    }

    fun writeJpeg(bitmap: Bitmap, file: File) {
        try {
            FileOutputStream(file).use { stream ->
                // Failures are rethrown unchecked, so callers see a RuntimeException.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) throw IOException("compress failed")
                stream.flush()
            }
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * Scales a photo so that it covers 1.2x the spec dimensions, if it is at least that large in one dimension.
     *
     * @param bitmap Source bitmap.
     * @param spec Target photo specification.
     * @return The scaled bitmap, or [bitmap] itself if it is smaller.
     */
    internal fun createBitMap(bitmap: Bitmap, spec: PhotoSpec): Bitmap {

        val width = bitmap.width
        val height = bitmap.height

        val widthSpec = (spec.widthPx * 1.2f).toInt()
        val heightSpec = (spec.heightPx * 1.2f).toInt()

        // The bitmap is scaled when either side reaches 1.2x the spec, taking the larger ratio so
        // both sides cover it. Example: spec 295x413 needs 354x495. A 1000x1000 source gives
        // 495x495, and a 300x1000 source is enlarged to 354x1180.
        return if (width >= widthSpec || height >= heightSpec) {
            val scaleWidth = widthSpec.toFloat() / width
            val scaleHeight = heightSpec.toFloat() / height
            val matrix = Matrix()

            if (scaleWidth > scaleHeight) {
                matrix.postScale(scaleWidth, scaleWidth)
            } else {
                matrix.postScale(scaleHeight, scaleHeight)
            }
            Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        } else {
            bitmap
        }
    }

    fun mirrorCopy(srcBitmap: Bitmap): Bitmap {

        val width = srcBitmap.width
        val height  = srcBitmap.height

        var cvs = Canvas()
        // 图片镜像
        var m = Matrix()
        // createBitmap shifts the mirrored bounds back to the origin, so no translate is needed
        // here.
        m.postScale(-1f, 1f)

        val dstbmp = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, m, true)
        
        cvs.drawBitmap(dstbmp, Rect(0, 0, width, height), Rect(0, 0, width, height), null)
        
        return dstbmp!!
    }


    /* 通知相册图片更新*/
    fun scanMediaFile(absolutePath: String?, context: Context) {
        // A null or missing path returns silently.
        if (absolutePath == null) {
            return
        }

        // 判断文件是否存在
        val fileIsExists = File(absolutePath).exists()
        if (!fileIsExists) {
            return
        }
        val uri: Uri = Uri.parse(absolutePath)
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        MediaScannerConnection.scanFile(
            context,
            arrayOf(absolutePath),
            null
        ) { path, _ -> LogUtil.d("scanned file $path") }
    }

    /**
     * Puts the photo file at [path] into the album's original-photo folder and lets the gallery
     * see it. A photo the camera wrote there already is only announced; a missing file is skipped.
     */
    fun saveToAlbum(context: Context, path: String) {
        val file = File(path)
        if (!file.exists()) return
        val albumDir = File(Constants.SAVE_ORIGINAL_PATH)
        if (file.parentFile == albumDir) {
            scanMediaFile(path, context)
            return
        }
        // As saveEdit: up to Q the file is copied into the folder, later it goes through MediaStore.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            albumDir.mkdirs()
            val copy = File(albumDir, file.name)
            FileUtil.copyFile(file, copy)
            scanMediaFile(copy.path, context)
        } else {
            MediaStoreUtils.saveImageBytes(context, file.readBytes(), albumDir.path.substringAfter("Pictures/"), file.name)
        }
    }

    fun deleteMediaFile(context: Context, path: String) {
        val file = File(path)
        // The MediaStore row is removed only after the file delete succeeds, matched by its
        // absolute path. Resolver failures are logged.
        if (file.isFile && file.exists() && file.delete()) {
            try {
                context.contentResolver.delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "_data=?",
                    arrayOf(path)
                )
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }

    /**
     * Saves a JPEG bitmap to the given directory and filename and returns the file path.
     */
    fun saveEdit(bitmap: Bitmap, directory: File, filename: String): String {

        val f = File(directory, filename)

        // This uses the same version split and "Pictures/" precondition as saveWithExif.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            writeJpeg(bitmap, f)
        } else {
            directory.path.substring(directory.path.indexOf("Pictures/"))
            val pic = directory.path.substring(directory.path.indexOf("Pictures/") + 9)
            LogUtil.d(pic)
            MediaStoreUtils.saveImage(App.instance, bitmap, directory.path.substring(directory.path.indexOf("Pictures/") + 9), filename)
        }

        return f.absolutePath
    }

    /**
     * Saves a JPEG bitmap to the given directory and filename and returns the file.
     */
    fun saveEditFile(bitmap: Bitmap, directory: File, filename: String): File {

        val f = File(directory, filename)

        // This uses the same version split and "Pictures/" precondition as saveWithExif.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            writeJpeg(bitmap, f)
        } else {
            directory.path.substring(directory.path.indexOf("Pictures/"))
            val pic = directory.path.substring(directory.path.indexOf("Pictures/") + 9)
            LogUtil.d(pic)
            MediaStoreUtils.saveImage(App.instance, bitmap, directory.path.substring(directory.path.indexOf("Pictures/") + 9), filename)
        }

        return f
    }

    /**
     * Draws the cutting lines of a print layout: a 200 px border in total and a 16 px gap between photos.
     */
    private fun drawPrintGrid(
        realWidth: Float,
        realHeight: Float,
        canvas: Canvas,
        iw: Int,
        ih: Int,
        p: Paint,
        item: PrintBeanItem
    ) {
        val padding = 200
        val gap = 16
        var wNum: Int
        var hNum: Int
        var dw: Int
        var dh: Int
        if (item.isRotated) {
            // Which orientation to use is decided by raw fit counts that ignore padding and gaps.
            // Example: page 1200x1800, photo 300x400: rotated gives 3*6 = 18, upright gives 4*4 =
            // 16, so rotated wins. Then wNum = 1000/416 = 2 and hNum = 1600/316 = 5.
            if ((realWidth / ih).toInt() * (realHeight / iw).toInt() >
                (realWidth / iw).toInt() * (realHeight / ih).toInt()
            ) {
                // colsOverride and rowsOverride take precedence over the computed counts.
                wNum = item.colsOverride ?: ((realWidth - padding) / (ih + gap)).toInt()
                hNum = item.rowsOverride ?: ((realHeight - padding) / (iw + gap)).toInt()
                dh = iw
                dw = ih
            } else {
                wNum = item.colsOverride ?: ((realWidth - padding).toDouble() / (iw + gap)).toInt()
                hNum = item.rowsOverride ?: ((realHeight - padding).toDouble() / (ih + gap)).toInt()
                dh = ih
                dw = iw
            }
        } else {
            if (item.isRowFirst) {
                wNum = item.colsOverride ?: ((realWidth - padding) / (ih + gap)).toInt()
                hNum = item.rowsOverride ?: ((realHeight - padding) / (iw + gap)).toInt()
                dh = iw
                dw = ih
            } else {
                wNum = item.colsOverride ?: ((realWidth - padding).toDouble() / (iw + gap)).toInt()
                hNum = item.rowsOverride ?: ((realHeight - padding).toDouble() / (ih + gap)).toInt()
                dh = ih
                dw = iw
            }
        }

        // The leftover width is split evenly into margins. Example: 1200 - 2*400 - 16 = 384 gives
        // paddingWidth 192.
        var tmpWidth = ((realWidth) - wNum * dw).toInt()
        tmpWidth = tmpWidth - (wNum - 1) * gap
        val paddingWidth = tmpWidth / (2.0)

        var tmpHeight = ((realHeight) - hNum * dh).toInt()
        tmpHeight = tmpHeight - (hNum - 1) * gap

        val paddingHeight = tmpHeight / (2.0)



        var b = 0
        val columnCount = wNum
        while (b <= columnCount) {
            var a = 0
            val count = hNum
            while (a <= count) {
                // Interior boundaries, indexes 1 to hNum-1, get a second line gap px below the
                // first. All lines span the full page.
                if (1 <= a && a < hNum) {
                    /*水平割线*/
                    canvas.drawLine(
                        0f,
                        (paddingHeight + dh * a + gap * a).toFloat(),
                        realWidth,
                        (paddingHeight + dh * a + gap * a).toFloat(),
                        p
                    )
                }
                /*水平割线*/
                canvas.drawLine(
                    0f,
                    (paddingHeight + dh * a + gap * Math.max(a - 1, 0)).toFloat(),
                    realWidth,
                    (paddingHeight + dh * a + gap * Math.max(a - 1, 0)).toFloat(),
                    p
                )
                if (1 <= b && b < wNum) {
                    /*竖直割线*/
                    canvas.drawLine(
                        (paddingWidth + dw * b + gap * b).toFloat(),
                        0f,
                        (paddingWidth + dw * b + gap * b).toFloat(),
                        realHeight,
                        p
                    )
                }
                /*竖直割线*/
                canvas.drawLine(
                    (paddingWidth + dw * b + gap * Math.max(b - 1, 0)).toFloat(),
                    0f,
                    (paddingWidth + dw * b + gap * Math.max(b - 1, 0)).toFloat(),
                    realHeight,
                    p
                )
                a++
            }
            b++
        }
    }

    /**
     * Decodes a bitmap from a file path with memory-efficient sampling.
     */
    fun decodeFileScaled(picturePath: String, requiredWidth: Int?, requiredHeight: Int?): Bitmap? {
        var bitmap: Bitmap? = null
        val file = File(picturePath)
        var fs: FileInputStream? = null
        var bis: BufferedInputStream? = null
        try {
            fs = FileInputStream(file)
            bis = BufferedInputStream(fs)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(fs.fd, null, options)

            val w1 = options.outWidth
            val h1 = options.outHeight

            // A null requirement leaves ratio 1 for that axis. Sampling starts only at 1.5x: 3000
            // wide against 1000 samples, but 1400 against 1000 decodes at full size.
            val hRatio = if (requiredHeight == null) 1.0 else h1 * 1.0 / requiredHeight
            val wRatio = if (requiredWidth != null) w1 * 1.0 / requiredWidth else 1.0

            options.inSampleSize = 1
            if (wRatio >= 1.5 || hRatio >= 1.5) {
                options.inSampleSize = calcRoundSampleSize(options, requiredWidth ?: w1, requiredHeight ?: h1)
            }

            options.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeStream(bis, null, options)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            closeQuietly(bis)
            closeQuietly(fs)
        }
        return bitmap
    }

    /**
     * Converts a grayscale bitmap into an `ALPHA_8` mask whose alpha is taken from the source alpha.
     */
    fun toAlphaMask(grayScale: Bitmap): Bitmap {
        val width = grayScale.width
        val height = grayScale.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(result)
        val paint = Paint()
        // The mask's alpha comes from the red channel through MASK, so a white-on-black image
        // yields opaque where white.
        val filter = ColorMatrixColorFilter(MASK) //颜色矩阵
        paint.colorFilter = filter
        canvas.drawBitmap(grayScale, 0f, 0f, paint)
        return result
    }

    /**
     * Draws [alphaBmp] with a white paint on a black bitmap.
     */
    fun drawAlphaOnBlack(alphaBmp: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(alphaBmp.width, alphaBmp.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.color = Color.WHITE
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(alphaBmp, 0f, 0f, paint)
        return result
    }

    /**
     * Scales a bitmap to fit within the target bounds while preserving aspect ratio.
     *
     * @param newWidth Maximum target width.
     * @param newHeight Maximum target height.
     * @param bitmap The bitmap to scale.
     * @return A new scaled bitmap.
     */
    fun scaleToFit(newWidth: Int, newHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        //计算出这次要缩小的比率
        val wRatio: Float = newWidth.toFloat() / width
        val hRatio: Float = newHeight.toFloat() / height

        //产生reSize后的Bitmap对象
        val matrix = Matrix()

        if (wRatio < hRatio) {
            matrix.postScale(wRatio, wRatio)
        } else {
            matrix.postScale(hRatio, hRatio)
        }

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Scales a bitmap to cover the target bounds while preserving aspect ratio.
     */
    fun scaleToFitCover(newWidth: Int, newHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        //计算出这次要缩小的比率
        val wRatio: Float = newWidth.toFloat() / width
        val hRatio: Float = newHeight.toFloat() / height

        //产生reSize后的Bitmap对象
        val matrix = Matrix()

        if (wRatio > hRatio) {
            matrix.postScale(wRatio, wRatio)
        } else {
            matrix.postScale(hRatio, hRatio)
        }

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Scales a bitmap to match the target dimensions exactly.
     */
    fun scaleExact(newWidth: Int, newHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height

        /* 产生reSize后的Bitmap对象 */
        val matrix = Matrix()
        matrix.postScale(newWidth.toFloat() / width, newHeight.toFloat() / height)

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Scales a bitmap to fit the target bounds without bilinear filtering.
     */
    fun scaleToFitNoFilter(newWidth: Int, newHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val wRatio: Float = newWidth.toFloat() / width
        val hRatio: Float = newHeight.toFloat() / height
        LogUtil.d("$wRatio:$hRatio")
        val matrix = Matrix()
        if (wRatio < hRatio) {
            matrix.postScale(wRatio, wRatio)
        } else {
            matrix.postScale(hRatio, hRatio)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
    }

    /**
     * Decodes a bitmap from a stream with a power-of-two sample size.
     */
    fun decodeStreamScaled(picturePath: InputStream, requiredWidth: Int?, requiredHeight: Int?): Bitmap? {
        var bitmap: Bitmap?
        var options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val bytes = picturePath.readBytes()
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = calcSampleSize(options, requiredWidth!!, requiredHeight!!)
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)

        return bitmap
    }

    /**
     * Decodes a file scaled to fit the requested size, sampling first and then scaling the rest.
     */
    fun decodeScaledFile(imgPath: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // RGB_565 stays set for the real decode too, so the result has no alpha, and
        // baseBitmap.config carries that into the result.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        BitmapFactory.decodeFile(imgPath, options)
        val outWidth = options.outWidth.toDouble()
        val outHeight = options.outHeight.toDouble()
        val targetWidth = reqWidth.toDouble()
        val targetHeight = reqHeight.toDouble()
        val targetRatio = targetWidth / targetHeight
        val sourceRatio = outWidth / outHeight
        var sampleSize = 1
        // Sampling follows the axis that limits the fit. Example: a 4000x3000 source with a
        // 1000x1000 target follows width, so sampleSize goes 1, 2, 4.
        if (targetRatio > sourceRatio) {
            while (outHeight / sampleSize > targetHeight) {
                sampleSize *= 2
            }
        } else {
            while (outWidth / sampleSize > targetWidth) {
                sampleSize *= 2
            }
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        if (1 == sampleSize) {
            return BitmapFactory.decodeFile(imgPath, options)
        }
        // decode one step larger and scale the rest with a matrix
        options.inSampleSize = sampleSize / 2
        val baseBitmap = BitmapFactory.decodeFile(imgPath, options)
        val target: Float
        val current: Int
        if (targetRatio > sourceRatio) {
            target = reqHeight * 1.0f
            current = baseBitmap.height
        } else {
            target = reqWidth * 1.0f
            current = baseBitmap.width
        }
        val scale = target / current
        val result = Bitmap.createBitmap(
            (baseBitmap.width * scale).toInt(),
            (baseBitmap.height * scale).toInt(),
            baseBitmap.config
        )
        val canvas = Canvas(result)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        val paint = Paint()
        paint.isAntiAlias = true
        canvas.drawBitmap(baseBitmap, matrix, paint)
        return result
    }

    fun flipHorizontal(img: Bitmap): Bitmap {
        val width = img.width
        val height = img.height

        val dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dst)
        val paint = Paint()
        paint.enableSmoothPaint()
        val matrix = Matrix()
        matrix.setScale(-1f, 1f) //水平翻转
        // After the -1 x scale, the image lies at negative x. Translating by width brings it back
        // into the bitmap; without it the result would be empty.
        matrix.postTranslate(width.toFloat(), 0f)
        canvas.drawBitmap(img, matrix, paint)
        return dst
    }

    /**
     * Rotates and optionally flips a bitmap; the source is recycled when a new bitmap was created.
     */
    fun rotateAndFlip(bitmap: Bitmap, rotationDegrees: Int, flipX: Boolean, flipY: Boolean): Bitmap? {
        // Creating a matrix for the rotation
        val matrix = Matrix()
        matrix!!.postRotate(rotationDegrees.toFloat())

        // postScale mirrors about the origin after the rotation. createBitmap moves the
        // transformed bounds back to (0,0), so no translate is needed.
        matrix.postScale(
            if (flipX) -1f else 1f,
            if (flipY) -1f else 1f
        )
        val rotatedImg = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // createBitmap can return the same instance when nothing changes. The source is recycled
        // only when a new bitmap came back, so callers must not use bitmap after getting a
        // different result.
        if (rotatedImg != bitmap) {
            bitmap.recycle()
        }
        return rotatedImg
    }

    /**
     * Rotates a bitmap by the given degrees and center-crops it to the target aspect ratio.
     *
     * @param dst Source bitmap to rotate and crop.
     * @param width Target width used for the aspect ratio.
     * @param height Target height used for the aspect ratio.
     * @param roation Rotation angle in degrees.
     * @param front If true, the cropped image is mirrored horizontally.
     * @return A new cropped bitmap.
     */
    fun rotateAndCrop(dst: Bitmap, width: Int, height: Int, roation: Int, front: Boolean = false): Bitmap {

        // 旋转
        val matrix = Matrix()
        matrix.postRotate(roation.toFloat())

        var bitmap: Bitmap?
        try {
            bitmap = Bitmap.createBitmap(dst, 0, 0, dst.width, dst.height, matrix, true)
        } catch (ex: OutOfMemoryError) {
            // An out-of-memory error during rotation is turned into a RuntimeException.
            throw RuntimeException("图片报错了哦")
        }

        val bw: Int = bitmap!!.width
        val bh: Int = bitmap.height
        LogUtil.d("bitmap$bw:::$bh")
        val reWidth: Float
        val reHeight: Float
        val widthScale = bw.toFloat() / width.toFloat()
        val heightScale = bh.toFloat() / height.toFloat()
        // The crop is the largest rectangle of width:height that fits the rotated image. Example:
        // 4000x3000 with 300x400 gives scales 13.33 and 7.5; using 7.5, the crop is 2250x3000 at x
        // 875 to 3125.
        if (widthScale < heightScale) {
            reHeight = height * widthScale
            reWidth = width * widthScale
        } else {
            reHeight = height * heightScale
            reWidth = width * heightScale
        }

        LogUtil.d("current$reWidth:::$reHeight")

        val baseRect = Rect(
            ((bw - reWidth) / 2.0).toInt(),
            ((bh - reHeight) / 2.0).toInt(),
            ((bw + reWidth) / 2.0).toInt(),
            ((bh + reHeight) / 2.0).toInt()
        )
        LogUtil.d("baseRect" + baseRect.left + "::" + baseRect.top + "::;" + baseRect.right + ":::" + baseRect.bottom)

        val resultWidth: Int
        val resultHeight: Int
        resultWidth = reWidth.toInt()
        resultHeight = reHeight.toInt()

        // The output is the crop size in source pixels, not width by height.
        val resultBmp: Bitmap? = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888)

        val resultCanvas = Canvas(resultBmp!!)

        val transFront = Paint()
        transFront.enableSmoothPaint()
        resultCanvas.drawBitmap(
            bitmap, baseRect, Rect(
                0, 0, resultWidth,
                resultHeight
            ), transFront
        )

        if (front) {
            return mirrorCopy(resultBmp)
        }

        LogUtil.d("result" + resultBmp.width + ":::" + resultBmp.height)
        return resultBmp

    }

    /**
     * Draws [src] over an optional [backdrop] gradient and then the XOR mask of [cover].
     */
    fun mergeWithBackdrop(src: Bitmap, cover: Bitmap, backdrop: Backdrop?): Bitmap {
        val paint = Paint()
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        if (backdrop != null) {
            val drawable = createGradientDrawable(backdrop)
            drawable.setBounds(0, 0, src.width, src.height)
            drawable.draw(canvas)
        }
        canvas.drawBitmap(src, 0f, 0f, paint)
        // The XOR layer keeps the backdrop only where the mask alpha is 0. Drawn over src, it
        // therefore leaves src visible only where the mask of cover is opaque. cover is expected
        // at src's size, since both are drawn at the origin.
        canvas.drawBitmap(applyXorMask(cover, backdrop), 0f, 0f, paint)
        return result
    }

    /**
     * Draws the background: the backdrop gradient with [back] tiled over it when the backdrop has no image,
     * otherwise [back] scaled into the center of the result.
     */
    fun drawBackground(dst: Bitmap?, back: Bitmap?, backdrop: Backdrop): Bitmap {
        val width: Int? = back?.width
        val height: Int? = back?.height
        val result = if (dst == null) {
            Bitmap.createBitmap(width!!, height!!, Bitmap.Config.ARGB_8888)
        } else {
            dst.copy(Bitmap.Config.ARGB_8888, true)
        }
        val canvas = Canvas(result!!)
        if (backdrop.imageUrl == null) {
            val linearGradient = LinearGradient(
                0f, 0f, 0f, height!!.toFloat(),
                backdrop.startColor, backdrop.endColor, Shader.TileMode.CLAMP
            )
            val paint = Paint()
            paint.enableSmoothPaint()
            paint.shader = linearGradient
            canvas.drawRect(0f, 0f, width!!.toFloat(), height.toFloat(), paint)
            val tilePaint = Paint()
            tilePaint.enableSmoothPaint()
            tilePaint.shader = BitmapShader(back, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            canvas.drawBitmap(back, 0f, 0f, tilePaint)
        } else {
            val paint = Paint()
            paint.enableSmoothPaint()
            paint.shader = BitmapShader(back!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            if (width!! / height!! > 1) {
                val top = result.height / 2 - height / 2 * result.width / width
                val bottom = result.height / 2 + height / 2 * result.width / width
                val dstRect = Rect(0, top, result.width, bottom)
                val srcRect = Rect(0, 0, back.width, back.height)
                if (result.width == width && result.height == height) {
                    canvas.drawBitmap(back, srcRect, Rect(0, 0, width, height), paint)
                } else {
                    canvas.drawBitmap(back, srcRect, dstRect, paint)
                }
            } else {
                val left = result.width / 2 - width / 2 * result.height / height
                val right = result.width / 2 + width / 2 * result.height / height
                val dstRect = Rect(left, 0, right, result.height)
                val srcRect = Rect(0, 0, back.width, back.height)
                if (result.width == width && result.height == height) {
                    canvas.drawBitmap(back, srcRect, Rect(0, 0, width, height), paint)
                } else {
                    canvas.drawBitmap(back, srcRect, dstRect, paint)
                }
            }
        }
        return result
    }

    /**
     * Creates a top-to-bottom gradient drawable from the backdrop colors.
     */
    fun createGradientDrawable(backdrop: Backdrop): GradientDrawable {
        LogUtil.d(backdrop.startColorText.toString() + ":" + backdrop.endColorText)
        LogUtil.d(backdrop.startColor.toString() + ":" + backdrop.endColor)
        return GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(backdrop.startColor, backdrop.endColor)
        )
    }

    /**
     * Draws [back] and then the alpha mask of [cover] with XOR.
     */
    fun layerWithXor(back: Bitmap, cover: Bitmap): Bitmap {
        val alphaImage = toAlphaMask(cover)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        val result = Bitmap.createBitmap(alphaImage.width, alphaImage.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Drawing back with XOR onto an empty canvas just copies it. The second XOR then clears it
        // where the mask is opaque. The result takes cover's size.
        canvas.drawBitmap(back, 0f, 0f, paint)
        canvas.drawBitmap(alphaImage, 0f, 0f, paint)
        return result
    }

    /**
     * Draws the photo onto each slot of the photo paper, with a frame rectangle behind every copy.
     */
    fun drawPhotoPaper(photo: Bitmap, photoPaper: PhotoPaper, canvas: Canvas, paint: Paint) {
        val width = photo.width.toFloat()
        val two = 2f
        val halfWidth = width / two
        val height = photo.height.toFloat()
        val halfHeight = height / two
        val rect = RectF()
        val matrix = Matrix()
        val slots = photoPaper.slots
        // A paper with null slots draws nothing.
        if (slots != null) {
            for (slot in slots) {
                matrix.reset()
                val points = floatArrayOf(0f, 0f, width, 0f, 0f, height, width, height)
                rect.set(0f, 0f, width, height)
                // The frame rect is 8 px larger on each side, so 8 px of paint color shows around
                // the photo.
                rect.inset(-8f, -8f)
                // The photo is rotated about its center. The frame rect is run through the same
                // matrix, so it stays aligned with the photo.
                matrix.postTranslate(-halfWidth, -halfHeight)
                matrix.postRotate(-slot.rotation.toFloat())
                matrix.mapPoints(points)
                var minX = Float.MAX_VALUE
                var minY = Float.MIN_VALUE
                for (index in points.indices) {
                    val value = points[index]
                    if (index % 2 == 0) {
                        minX = Math.min(value, minX)
                    } else {
                        minY = Math.min(value, minY)
                    }
                }
                // move the rotated photo to the origin, then to the slot position
                matrix.postTranslate(-minX, -minY)
                matrix.postTranslate(slot.x, slot.y)
                // mapRect yields the axis-aligned bounds of the rotated frame, which at angles
                // other than right angles is larger than the frame itself.
                matrix.mapRect(rect)
                canvas.drawRect(rect, paint)
                canvas.drawBitmap(photo, matrix, paint)
            }
        }
    }

    /**
     * Draws the print layout grid for [printBeanItem] on a white page, or a notice if the size does not fit.
     */
    fun drawPrintBeanItem(
        photoPreview: Bitmap?,
        pagerwidth: Int,
        pagerheight: Int,
        single: Bitmap,
        printBeanItem: PrintBeanItem
    ): Bitmap {
        // A passed photoPreview is drawn on directly and must be mutable.
        val bitmap = photoPreview ?: Bitmap.createBitmap(pagerwidth, pagerheight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val width = printBeanItem.photoWidth
        val height = printBeanItem.photoHeight
        val paint = Paint()
        paint.enableSmoothPaint()
        // The grid is drawn only if the photo area is at most 85% of the page and each side is
        // under 95% of the matching page side. Example: page 1200x1800 and photo 1000x1000 pass,
        // since 1000 < 1710 and 1000 < 1140.
        if (width * height <= pagerwidth * 0.85 * pagerheight &&
            Math.max(width, height) < Math.max(pagerwidth, pagerheight) * 0.95 &&
            Math.min(width, height) < Math.min(pagerwidth, pagerheight) * 0.95
        ) {
            paint.color = Color.rgb(66, 66, 66)
            // drawLine always strokes, so strokeWidth applies even though style is FILL.
            paint.strokeWidth = 3f
            paint.style = Paint.Style.FILL
            drawPrintGrid(pagerwidth.toFloat(), pagerheight.toFloat(), canvas, width, height, paint, printBeanItem)
            paint.color = Color.WHITE
        } else {
            paint.textAlign = Paint.Align.CENTER
            paint.color = Color.BLACK
            paint.textSize = 120f
            canvas.drawText(
                "\u8be5\u89c4\u683c\u4e0d\u63d0\u4f9b\u81ea\u52a8\u6392\u7248",
                canvas.width / 2.0f,
                canvas.height / 2.0f,
                paint
            )
        }
        return bitmap
    }

    /**
     * Blurs a bitmap with RenderScript using a radius of 20.
     */
    fun blur(bitmap: Bitmap, context: Context): Bitmap {
        val output = Bitmap.createBitmap(bitmap)
        val renderScript = RenderScript.create(context)
        val script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        val input = Allocation.createFromBitmap(renderScript, bitmap)
        val out = Allocation.createFromBitmap(renderScript, output)
        // ScriptIntrinsicBlur accepts radii up to 25.
        script.setRadius(20f)
        script.setInput(input)
        script.forEach(out)
        out.copyTo(output)
        // The context is destroyed only after copyTo has filled output.
        renderScript.destroy()
        return output
    }

    /**
     * Checks whether the bitmap as JPEG can be brought below [max] KB and whether it is not
     * more than 63 KB below [min].
     */
    fun canMeetSizeLimit(bitmap: Bitmap, max: Int?, min: Int?): Boolean {
        if (max == null && min == null) {
            return true
        }
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val sizeKb = stream.size() / 1024.0
        // If min is more than 63 KB above the quality-100 size, the check fails. Example: min 200,
        // size 120 gives 80 > 63, so false. The padding in padExifToSize goes into the EXIF
        // segment, whose 16-bit length limits it to 64 KB.
        if (min != null && min - sizeKb > 63) {
            return false
        }
        if (max == null) {
            return true
        }
        // The binary search lands near the limit. The loop then lowers quality one step at a time
        // until the size is at most max, and gives up below quality 1.
        var quality = findJpegQuality(bitmap, max, stream)
        var currentSizeKb = compressSizeKb(bitmap, stream, quality)
        while (currentSizeKb > max) {
            if (quality < 1) {
                return false
            }
            stream.reset()
            quality--
            currentSizeKb = compressSizeKb(bitmap, stream, quality)
        }
        return true
    }

    /**
     * Compresses the image to JPEG, lowering the quality until it is at most 30 KB, and decodes it again.
     */
    fun compressImage(image: Bitmap): Bitmap {
        val stream = ByteArrayOutputStream()
        var quality = 100
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        // Integer KB, so any size below 31*1024 bytes ends the loop. The first pass repeats
        // quality 100, and later passes step down by 5.
        while (stream.toByteArray().size / 1024 > 30) {
            stream.reset()
            image.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            quality -= 5
        }
        return BitmapFactory.decodeStream(ByteArrayInputStream(stream.toByteArray()), null, null)!!
    }

    /**
     * Compresses the image to JPEG and decodes it again with a computed sample size.
     */
    fun recompressSampled(image: Bitmap, width: Int, height: Int): Bitmap {
        val stream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(ByteArrayInputStream(stream.toByteArray()), null, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = calcSampleSize(options, width, height)
        return BitmapFactory.decodeStream(ByteArrayInputStream(stream.toByteArray()), null, options)!!
    }

    /**
     * Converts a YUV 4:2:0 semi-planar frame into an ARGB bitmap.
     */
    fun nv21ToBitmap(data: ByteArray, width: Int, height: Int): Bitmap? {
        val frameSize = width * height
        val pixels = IntArray(frameSize)
        for (j in 0 until height) {
            for (i in 0 until width) {
                val index = j * width + i
                var y = data[index].toInt() and 0xff
                // Each 2x2 block of pixels shares one byte pair in the interleaved plane after the
                // frameSize luma bytes. `i and 1.inv()` rounds i down to even. Example: width 4,
                // height 4, pixel (j 3, i 3) gives 1*4 + 16 + 2 = 22. data must hold at least
                // width*height*3/2 bytes.
                val uvIndex = (j shr 1) * width + frameSize + (i and 1.inv())
                var u = data[uvIndex + 0].toInt() and 0xff
                var v = data[uvIndex + 1].toInt() and 0xff
                // Luma is floored at 16 so that yf is never negative. The coefficients are the
                // BT.601 limited-range YUV-to-RGB ones.
                if (y < 16) {
                    y = 16
                }
                val yf = (y - 16) * 1.164f
                v -= 128
                var r = Math.round(1.596f * v + yf)
                u -= 128
                var g = Math.round(yf - v * 0.813f - 0.391f * u)
                val bRaw = Math.round(yf + u * 2.018f)
                if (r < 0) {
                    r = 0
                } else if (r > 255) {
                    r = 255
                }
                if (g < 0) {
                    g = 0
                } else if (g > 255) {
                    g = 255
                }
                // Blue starts at 255, so any bRaw above 255 stays saturated; negative values
                // become 0.
                var b = 255
                if (bRaw < 0) {
                    b = 0
                } else if (bRaw <= 255) {
                    b = bRaw
                }
                // -16777216 is 0xFF000000, so every pixel gets alpha 255. Here b is placed in bits
                // 16-23 of the ARGB int and r in bits 0-7.
                pixels[index] = (b shl 16) - 16777216 + (g shl 8) + r
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Reads the entire contents of a file into a byte array.
     *
     * @param filePath Path to the file to read.
     * @return The file bytes, or null if the file cannot be read.
     */
    fun readFileBytes(filePath: String): ByteArray? {
        var fis:FileInputStream? = null
        var bos:ByteArrayOutputStream? = null
        var data: ByteArray? = null
        try {
            val file = File(filePath)
            fis= FileInputStream(file)
            bos=ByteArrayOutputStream(1000)
            val b = ByteArray(1000)
            var n: Int
            while (fis.read(b).also { n = it } != -1) {
                bos.write(b, 0, n)
            }
            data = bos.toByteArray()
            fis.close()
            bos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * Reads a file with [RandomAccessFile]; shows a toast if the file is not found.
     */
    fun getBytes(filePath: String): ByteArray? {
        var raf: RandomAccessFile? = null
        var bytes: ByteArray? = null
        try {
            raf = RandomAccessFile(filePath, "r")
            bytes = ByteArray(raf.length().toInt())
            raf.readFully(bytes)
        } catch (e: FileNotFoundException) {
            // A missing file shows a toast, and the method returns null.
            Toasts.showShort("\u672a\u627e\u5230\u6587\u4ef6\u4f4d\u7f6e")
        } catch (e: Exception) {
            return null
        } finally {
            try {
                raf?.close()
            } catch (e: Exception) {
                return null
            }
        }
        return bytes
    }

    /**
     * Writes a byte array to a file.
     */
    fun writeBytes(bitmap: ByteArray, file: File) {
        // Failures are rethrown unchecked, so callers see a RuntimeException.
        try {
            FileOutputStream(file).use { stream ->
                stream.write(bitmap)
                stream.flush()
            }
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * Writes the bitmap as JPEG with the given JFIF density, lowering the quality until the file
     * is below [needSize] KB if given.
     */
    fun writeCompressedJpeg(
        bitmap: Bitmap,
        file: File,
        needSize: Int?,
        dpi: Int
    ) {
        var fs: FileOutputStream? = null
        try {
            fs = FileOutputStream(file)
            // The whole JPEG is built in memory so that the density can be patched before the
            // single write.
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

            if (needSize != null) {
                var quality: Int = findJpegQuality(bitmap, needSize, outputStream)
                outputStream.reset()
                var sizeKbPrevious = compressSizeKb(bitmap, outputStream, quality)
                // The loop exits once the size is strictly below needSize, or at quality 0 even if
                // still too large.
                while (sizeKbPrevious >= needSize && quality > 0) {
                    quality--
                    outputStream.reset()
                    sizeKbPrevious = compressSizeKb(bitmap, outputStream, quality)
                    LogUtil.d("in while quality: $quality size: $sizeKbPrevious")
                }
            }

            val bytes = outputStream.toByteArray()
            fs.write(setJfifDensity(bytes, dpi))
        } catch (e: IOException) {
            LogUtil.e(e)
            LogUtil.e(" error in saving photo " + e.localizedMessage)
            // IO failures are rethrown unchecked, so callers of saveWithExif see a
            // RuntimeException.
            throw RuntimeException(e)
        } finally {
            closeQuietly(fs)
        }
    }

    /**
     * Pads the EXIF user comment of a JPEG file so that the file reaches [minSize] KB,
     * then rewrites the JFIF density.
     */
    private fun padExifToSize(minSize: Int?, dpi: Int, file: File) {
        if (minSize != null && file.length() / 1024.0 < minSize) {
            var fis: FileInputStream? = null
            var fos: FileOutputStream? = null
            try {
                // The shortfall in bytes becomes the comment length. Example: minSize 100 and a 90
                // KB file give 102400 - 92160 = 10240 characters. The EXIF overhead adds a little
                // on top of that.
                val diff: Int = (minSize * 1024.0 - file.length()).toInt()

                LogUtil.d("diff: $diff")

                val nullChar = '\u0000'
                val x = 'X'
                val userComment = String(CharArray(diff)).replace(nullChar, x)


                val exifInterface = ExifInterface(file.absolutePath)
                exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, userComment)
                exifInterface.saveAttributes()

                fis = FileInputStream(file)
                val bytesNew = ByteArray(fis.available())
                fis.read(bytesNew)

                fos = FileOutputStream(file)
                // The density is set again on the bytes ExifInterface wrote.
                fos.write(setJfifDensity(bytesNew, dpi))
            } catch (e: Exception) {
                LogUtil.e(" error in writing exif " + e.localizedMessage)
                throw RuntimeException(e)
            } finally {
                closeQuietly(fis)
                closeQuietly(fos)
            }
        }
    }

    /**
     * Writes the pixel density [dpi] (unit: dots per inch) into the JFIF APP0 header of a JPEG.
     *
     * If the JPEG already starts with an APP0 segment, its density fields are overwritten in place;
     * otherwise an 18 byte APP0 segment is inserted after the start-of-image marker.
     *
     * @return the JPEG bytes marked with the desired density
     */
    private fun setJfifDensity(org: ByteArray, dpi: Int): ByteArray {

        // Bytes 2 and 3 are checked for FF E0, an APP0 marker straight after the start-of-image
        // marker. In that segment, byte 13 holds the density unit and bytes 14-15 and 16-17 hold
        // the big-endian X and Y density. For example, dpi 300 (0x012C) becomes the bytes 01 2C.
        // The array needs at least 18 bytes, and the segment is not checked to be a JFIF one.
        if (org[2] == 0xFF.toByte() && org[3] == 0xE0.toByte()) {
            // already has APP0

            org[13] = PIXELS_PER_INCH
            org[14] = (dpi shr 8).toByte() // x
            org[15] = dpi.toByte()
            org[16] = (dpi shr 8).toByte() // y
            org[17] = dpi.toByte()
            return org
        }

        val APP0_MARKER: Byte = 0xE0.toByte()
        val JFIF_HEADER = "JFIF" + 0x00.toChar()
        val JFIF_VERSION1: Byte = 0x01
        val JFIF_VERSION2: Byte = 0x01
        val JFIF_UNITS: Byte = PIXELS_PER_INCH

        // The segment length counts its own two bytes plus the 14 bytes after it, but not the FF
        // E0 marker. That makes 2 + 16 = 18 bytes in all, which matches the 18-byte buffer.
        val jfifLength: Short = 16

        val jfifHeaderBuffer = JFIF_HEADER.toByteArray(charset("US-ASCII"))

        // putShort writes big-endian, as JFIF expects. Only the low 16 bits of dpi are kept.
        val xDensity = dpi.toShort()
        val yDensity = xDensity

        // These are the thumbnail width and height. Zero means no thumbnail pixel data follows.
        val thumbWidth = 0.toByte()
        val thumbHeight = 0.toByte()


        val buffer = ByteBuffer.allocate(18)
        buffer.put(byteArrayOf(0xFF.toByte(), APP0_MARKER)) // App0 marker
        buffer.putShort(jfifLength)
        buffer.put(jfifHeaderBuffer)
        buffer.put(JFIF_VERSION1)
        buffer.put(JFIF_VERSION2) // minor
        buffer.put(JFIF_UNITS) // 0 - no density; 1 - density in dpi; 2 - density in dpcm
        buffer.putShort(xDensity) // density x
        buffer.putShort(yDensity) // density y
        buffer.put(thumbWidth)
        buffer.put(thumbHeight) // thumbnail size (none)
        // added JFIF header of 18 bytes after the start of image marker
        val jpgBytesNew = ByteArray(org.size + 18)

        jpgBytesNew[0] = org[0]
        jpgBytesNew[1] = org[1]

        // The new segment fills bytes 2 to 19, and everything after the original start-of-image
        // marker moves to byte 20.
        for (i in 2 until 20) {
            jpgBytesNew[i] = buffer.array()[i - 2]
        }

        System.arraycopy(org, 2, jpgBytesNew, 20, org.size - 2)
        return jpgBytesNew
    }


    /**
     * return compressed bitmap size in kB.
     */
    private fun compressSizeKb(
        bitmap: Bitmap,
        bos: ByteArrayOutputStream,
        quality: Int
    ): Double {
        // compress appends to bos, so callers reset it first for the size to cover one image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)

        val compressedSizeKb = bos.size() / 1024.0
        return compressedSizeKb
    }


    /**
     * Finds the JPEG quality for a target file size with a binary search between 1 and 100,
     * using the provided stream as buffer.
     */
    private fun findJpegQuality(
        bitmap: Bitmap,
        max: Int,
        bos: ByteArrayOutputStream
    ): Int {
        var qLeft = 1
        var qRight = 100
        var qCur: Int

        var currentSizeKb: Double
        // JPEG size grows with quality, so this looks for the highest quality under max. The
        // returned midpoint may still be at or above max, so callers step further down. bos is
        // left holding the last trial's bytes.
        while (qRight > qLeft) {
            qCur = (qLeft + qRight) / 2
            bos.reset()

            currentSizeKb = compressSizeKb(bitmap, bos, qCur)
            if (currentSizeKb < max) {
                // upper Q
                qLeft = qCur + 1
            } else {
                // lower Q
                qRight = qCur - 1
            }

            LogUtil.d("quality: $qCur size: $currentSizeKb")
        }

        val quality = (qLeft + qRight) / 2
        return quality
    }

    /**
     * Compresses the image in the given format at quality 80 and decodes it again in RGB_565
     * with a computed sample size.
     */
    fun compressAndDecode(image: Bitmap, compressFormat: Bitmap.CompressFormat, requestWidth: Int, requestHeight: Int): Bitmap? {

        val byteArrayOutputStream = ByteArrayOutputStream()
        image.compress(compressFormat, 80, byteArrayOutputStream)

        val fileInputStream = ByteArrayInputStream(byteArrayOutputStream.toByteArray())

        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inPurgeable = true
        options.inJustDecodeBounds = true
        var bitmap: Bitmap? = null

        BitmapFactory.decodeStream(fileInputStream, null, options)

        options.run {
            inSampleSize = calcRoundSampleSize(this, requestWidth, requestHeight)
            inJustDecodeBounds = false
        }
        // reset returns the ByteArrayInputStream to its default mark at 0, so the same bytes are
        // decoded a second time.
        fileInputStream.reset() // decode the same bytes again

        try {
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options)
        } catch (ex: OutOfMemoryError) {
            // Running out of memory yields a null result rather than an error.
            System.gc()
        }
        return bitmap
    }

    /**
     * Sample size rounded from the height and width ratios; the smaller one is taken.
     */
    private fun calcRoundSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val width = options.outWidth
        val height = options.outHeight
        var inSampleSize: Int
        if (height <= reqHeight && width <= reqHeight) {
            inSampleSize = 1
        } else {
            // Rounded ratios, with the smaller one taken. Example: 4000x3000 with 1000x1000 gives
            // h 3 and w 4, so 3. The decoder may round this down to a power of two.
            inSampleSize = Math.round(height.toFloat() / reqHeight)
            val widthRatio = Math.round(width.toFloat() / reqWidth)
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio
            }
        }
        return inSampleSize
    }

    /**
     * Power-of-two sample size computed from the halved bitmap dimensions.
     */
    private fun calcSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val width = options.outWidth
        val height = options.outHeight
        var inSampleSize = 1
        // Sampling happens only when both sides exceed the request, and it doubles while either
        // half-side still does. Example: 4000x3000 with 1000x1000 gives halves 2000x1500, then
        // size 2, and a 2000x1500 decode.
        if (width > reqWidth && height > reqHeight) {
            val halfWidth = width / 2
            val halfHeight = height / 2
            while (halfWidth / inSampleSize > reqWidth || halfHeight / inSampleSize > reqHeight) {
                inSampleSize *= 2
            }
        }
        LogUtil.d(inSampleSize.toString())
        return inSampleSize
    }

    /**
     * Creates a 1x1 `ALPHA_8` bitmap.
     */
    fun createEmptyBitmap(): Bitmap {
        // A 1x1 size is used because createBitmap rejects a width or height of 0.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
    }

    /**
     * Allocates 1500 bitmaps of 512x512 pixels.
     */
    fun allocateTestBitmaps() {
        // 1500 bitmaps of 512*512*4 bytes come to 1,572,864,000 bytes, held only by a local array.
        val bitmaps = arrayOfNulls<Bitmap>(1500)
        for (i in 0 until 1500) {
            bitmaps[i] = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        }
    }


}
