/*
 * A view that composites a target-sized picture from a background shader and an editable mask,
 * scales it to fit inside the padding, and passes touches to DragHelper and AlphaMaker to pan,
 * zoom and paint the mask. Calls must come in order: setTarget creates the target rectangles, then
 * setViewMatrix maps them into source coordinates and computes the fit. After that, setImage
 * builds the helpers and sets initialized. On each frame, onDraw applies the drag matrix,
 * recomposes result through resultCanvas and stretches it into imageRegion. drawAlphaToOriginMask
 * writes the edited mask back into the caller's mask bitmap.
 */
package com.cymezo.idpicture.view.maskEdit

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Shader.TileMode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.LongDef
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.hasSize
import java.nio.ByteBuffer
import kotlin.math.min
import kotlin.math.roundToInt

class MaskEditView(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Source-retained lint check that limits setMode arguments to the Mode constants, which may be
     * combined as bit flags.
     */
    @Retention(AnnotationRetention.SOURCE)
    @LongDef(flag = true, value = [Mode.NONE, Mode.DRAW, Mode.ERASE])
    annotation class ControlMode

    interface Mode {
        companion object {
            const val NONE = 0b0000L
            const val DRAW = 0b0001L
            const val ERASE = 0b0010L
        }
    }

    private var borderColor = 0
    private var targetX = 0
    private var targetY = 0

    private var viewWidth = 0
    private var viewHeight = 0

    private var padding = 0f
    private var penSize = 0f
    private var penFeather = 0f
    private var alpha = 0xFF

    /**
     * Set only at the end of setImage; guards the methods that need alphaMaker, dragHelper and a
     * computed showScaleRatio.
     */
    private var initialized = false
    var enableMoving = false
    var showMask=true

    /**
     * Screen pixels per target pixel when the target is fitted inside the padded view.
     */
    private var showScaleRatio = 0f
    /**
     * The target rectangle mapped through the inverse view matrix, in the coordinates of the
     * caller's mask bitmap.
     */
    private lateinit var drawRegion: Rect
    private lateinit var drawRegionF: RectF
    private lateinit var imageRegion: RectF
    private lateinit var dragHelper: DragHelper
    private lateinit var originMaskCanvas: Canvas
    private lateinit var alphaMaker: AlphaMaker
    private lateinit var viewMatrix: Matrix
    private var image: Bitmap? = null
    var result: Bitmap? = null
        private set
    private lateinit var resultCanvas: Canvas

    /**
     * Reading this before setImage throws, because alphaMaker is lateinit.
     */
    val mask: Bitmap
        get() {
            return alphaMaker.getMask()
        }

    private lateinit var gradientPaint: Paint
    private lateinit var imagePaint: Paint
    private lateinit var resultPaint: Paint
    /**
     * Reads the styled attributes and recycles the array. Defaults are no padding, opaque black
     * border, a pen size of 24 px and a feather of 4 px.
     */
    private fun initConfigs(typedArray: TypedArray) {

        padding = typedArray.getDimensionPixelSize(R.styleable.MaskEditView_mev_padding, 0).toFloat()
        borderColor =
            typedArray.getColor(R.styleable.MaskEditView_mev_border_color, 0xFF000000.toInt()).toInt()
        penSize = typedArray.getDimensionPixelSize(R.styleable.MaskEditView_mev_pen_size, 24).toFloat()
        penFeather =
            typedArray.getDimensionPixelSize(R.styleable.MaskEditView_mev_pen_feather, 4).toFloat()
        typedArray.recycle()

        setBoarderColor(borderColor)

        imageRegion = RectF()

        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gradientPaint.isFilterBitmap = true
        gradientPaint.style = Paint.Style.FILL_AND_STROKE

        imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        imagePaint.isFilterBitmap = true

        resultPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        resultPaint.isFilterBitmap = true
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaskEditView)
        initConfigs(array)
    }

    /**
     * Uses the size stored by onSizeChanged. Example: a 1080x1920 view with padding 40 and a
     * 600x800 target gives min(1000/600, 1840/800) = 1.667, a 1000x1333 region at x 40 and y 293.
     */
    private fun calculateMaskBounds() {
        showScaleRatio = min(
            1.0f * (viewWidth - 2 * padding) / targetX,
            1.0f * (viewHeight - 2 * padding) / targetY
        )

        val bitmapW = targetX * showScaleRatio
        val bitmapH = targetY * showScaleRatio
        val bitmapX = (viewWidth - bitmapW) / 2
        val bitmapY = (viewHeight - bitmapH) / 2

        imageRegion[bitmapX, bitmapY, bitmapX + bitmapW] = bitmapY + bitmapH
        // When the padding leaves no room, the region collapses to the centre point and the ratio
        // becomes 0.
        if (2 * padding >= viewHeight || 2 * padding >= viewWidth) {
            imageRegion[viewWidth / 2.0f, viewHeight / 2.0f, viewWidth / 2.0f] = viewHeight / 2.0f
            showScaleRatio = 0f
        }
    }

    /**
     * Fills the target with the background shader, then draws the mask, or a full rectangle when
     * showMask is false, using imagePaint, whose shader is the opaque image from setBackShader.
     */
    private fun drawResult() {

        resultCanvas.drawRect(0f, 0f, targetX.toFloat(), targetY.toFloat(), gradientPaint)
        if(showMask) {
            resultCanvas.drawBitmap(alphaMaker.getMask(), 0f, 0f, imagePaint)
        }else{
            resultCanvas.drawRect(0f, 0f, targetX.toFloat(), targetY.toFloat(), imagePaint)
        }
    }

    /**
     * With dpToPx(ScaleLimitDp) at 500, a ratio of 1.667 and an 800 px target, maxScale is 0.375
     * and minScale is 0.6, so 0.375 is passed. The touch radius is also divided by the ratio.
     */
    private fun setScaleRatioRange() {
        val maxScale: Float = context.dpToPx(ScaleLimitDp) / showScaleRatio / Math.max(targetX, targetY)
        val minScale = 1 / showScaleRatio
        dragHelper.setScaleRange(
            showScaleRatio,
            min(maxScale, minScale),
            context.dpToPx(TouchRadiusDp) / showScaleRatio
        )
    }

    /**
     * The border fills the whole view before the drag matrix is applied, so only the picture pans
     * and zooms.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(borderColor)
        if (image != null) {
            canvas.concat(dragHelper.dragMatrix)
            drawResult()
            canvas.drawBitmap(result!!, null, imageRegion, resultPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true still claims the gesture, even when moving is disabled.
        if (!enableMoving) return true
        var handled = true
        if (image != null) {
            handled = dragHelper.onTouch(event)
        }
        return handled
    }

    /**
     * Returns unless hasSize accepts the bitmap at the target size. Copies the raw pixels,
     * assuming four bytes per pixel, so that the alpha can be rewritten.
     */
    fun setBackShader(bitmap: Bitmap?) {
        if (!hasSize(bitmap, targetX, targetY)) return

        if (bitmap != null) {
            val byteBuffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(byteBuffer)
            val bytes = byteBuffer.array()
            // force the alpha byte of every pixel to fully opaque
            for (i in 0 until bytes.size / 4) {
                // In the in-memory byte order of ARGB_8888, the fourth byte of each pixel holds
                // alpha.
                bytes[i * 4 + 3] = 0xFF.toByte()
            }
            val result =
                Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            result.copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
            // image must already exist, as setImage creates it first. Drawing through viewMatrix
            // places the source into target space.
            val canvas = Canvas(image!!)
            canvas.drawBitmap(result, viewMatrix, resultPaint)

            var shader = BitmapShader(image!!, TileMode.REPEAT, TileMode.REPEAT)
            imagePaint.shader = shader
            invalidate()
        }
    }

    fun setBackgroundShader(bitmap: Bitmap) {
        this.setBackgroundShader(BitmapShader(bitmap, TileMode.REPEAT, TileMode.REPEAT))
    }

    fun setBackgroundShader(shader: Shader) {
        gradientPaint.shader = shader
        invalidate()
    }

    fun setBoarderColor(color: Int) {
        // Forces full opacity, so 0x00123456 becomes 0xFF123456.
        borderColor = color or 0xFF000000.toInt()
    }

    fun setMode(@ControlMode mode: Long) {
        dragHelper.setMode(mode)
    }

    fun setOnMoveListener(listener: OnMagnifierListener) {
        dragHelper.setOnMoveListener(listener)
    }

    fun setPadding(padding: Float) {
        this.padding = padding
    }

    fun setPenAlpha(alpha: Int) {
        this.alpha = alpha
        setAlphaPaint()
    }

    fun setPenFeather(penFeather: Float) {
        this.penFeather = penFeather
        setAlphaPaint()
    }

    fun setPenSize(penSize: Float) {
        this.penSize = penSize
        setAlphaPaint()
    }

    fun setRevokeListener(listener: BooleanCallback) {
        alphaMaker.setRevokeCallback { listener.onToggle(it) }
    }

    /**
     * Converts screen-space pen values into target pixels. With pen size 24, a ratio of 1.667 and
     * a drag scale of 1, penSize becomes 2 × 14.4 = 28.8.
     */
    internal fun setAlphaPaint() {
        if (!initialized) return
        alphaMaker.penSize = 2 * (penSize / showScaleRatio / dragHelper.getScale())
        alphaMaker.penFeather = penFeather / showScaleRatio / dragHelper.getScale()
        alphaMaker.setPenAlpha(alpha)
    }

    fun showFit() {
        showInScale(1f)
    }

    fun showOriginPosition() {
        // A scale of 1/showScaleRatio cancels the fit ratio, so a ratio of 1.667 gives 0.6.
        showInScale(1 / showScaleRatio)
    }

    fun undo() {
        // Resets the pan and zoom before undoing the last mask edit.
        dragHelper.reset()
        alphaMaker.undo()
        invalidate()
    }

    /**
     * Must precede setViewMatrix, which maps and fills the rectangles created here.
     */
    fun setTarget(x: Int, y: Int): MaskEditView {
        this.targetX = x
        this.targetY = y
        drawRegion = Rect()
        drawRegionF = RectF(0f, 0f, this.targetX.toFloat(), this.targetY.toFloat())
        return this
    }

    /**
     * If the matrix cannot be inverted, invert returns false and leaves inverted as the identity.
     * Edges are rounded to whole pixels.
     */
    fun setViewMatrix(matrix: Matrix): MaskEditView {
        this.viewMatrix = matrix
        val inverted = Matrix()
        this.viewMatrix.invert(inverted)
        inverted.mapRect(drawRegionF)
        drawRegion[drawRegionF.left.roundToInt(), drawRegionF.top.roundToInt(), drawRegionF.right.roundToInt()] =
            drawRegionF.bottom.roundToInt()
        calculateMaskBounds()
        return this
    }

    /**
     * Returns silently if either bitmap is null. AlphaMaker needs drawRegion, setBackShader needs
     * image, and the scale and pen setup need dragHelper, so the order of these steps matters. A
     * result bitmap of the right size is reused.
     */
    fun setImage(bitmap: Bitmap?, mask: Bitmap?) {
        if (bitmap == null || mask == null) return
        originMaskCanvas = Canvas(mask)
        alphaMaker = AlphaMaker(mask, targetX, targetY, drawRegion)
        dragHelper = DragHelper(this, alphaMaker).setRegion(imageRegion)
            .setViewSize(targetX * showScaleRatio, targetY * showScaleRatio)
        image = Bitmap.createBitmap(targetX, targetY, Bitmap.Config.ARGB_8888)
        setBackShader(bitmap) // opaque background(background)

        if (!hasSize(this.result, targetX, targetY)) {
            result = Bitmap.createBitmap(targetX, targetY, Bitmap.Config.ARGB_8888)
        }
        resultCanvas = Canvas(result!!)
        setScaleRatioRange()
        setAlphaPaint()
        alphaMaker.reset()
        initialized = true
        drawResult()
        invalidate()
    }

    /**
     * The matrix is updated before the region, and translation is clamped last, against the new
     * region.
     */
    private fun showInScale(scale: Float) {
        if (image != null) {
            dragHelper.setScale(
                scale,
                targetX * showScaleRatio,
                targetY * showScaleRatio
            )
            dragHelper.updateMatrix()
            dragHelper.updateRegion()
            dragHelper.limitTranslation()
            invalidate()
        }
    }

    /**
     * Fills drawRegion of the caller's mask with fillPaint, then draws the edited mask scaled into
     * that rectangle and commits it.
     */
    fun drawAlphaToOriginMask() {
        if (!initialized) {
            return
        }
        alphaMaker.reset()
        originMaskCanvas.drawRect(drawRegion, alphaMaker.fillPaint)
        val mask = alphaMaker.getMask()
        originMaskCanvas.drawBitmap(mask, null, drawRegion, alphaMaker.maskPaint)
        alphaMaker.commit()
    }

    /**
     * A vertical gradient from the top to targetY; ignored until an image is set.
     */
    fun setBackgroundShader(@ColorInt startColor: Int, @ColorInt endColor: Int) {
        if (image != null) {
            val shader = LinearGradient(
                0f, 0f, 0f, targetY.toFloat(), startColor, endColor, TileMode.CLAMP
            )
            setBackgroundShader(shader)
        }
    }

    /**
     * Both values are in dp and converted through dpToPx.
     */
    companion object {
        const val TouchRadiusDp = 15f
        const val ScaleLimitDp = 200f
    }
}
