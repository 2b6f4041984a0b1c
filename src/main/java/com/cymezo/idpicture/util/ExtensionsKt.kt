/*
 * Collects small Android helpers: Paint smoothing, quiet closing and disposing, ContextCompat
 * lookups, spec icon loading, text fit checks, animation, auto-size setup and a click throttle.
 * The throttle keeps its state in the top-level lastClickTime, which is shared by every view that
 * uses it.
 */
@file:JvmName("ExtensionsKt")

package com.cymezo.idpicture.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.Closeable
import java.io.IOException

fun Paint.enableSmoothPaint() {
    isAntiAlias = true
    isFilterBitmap = true
    isDither = true
}

/**
 * Close errors are only printed, so callers never see an IOException; a null closable is skipped.
 */
fun closeQuietly(closable: Closeable?) {
    closable?.run {
        try {
            close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

fun disposeQuietly(disposable: Disposable?) {
    if (disposable != null && !disposable.isDisposed)
        disposable.dispose()
}

fun Context.getDrawableCompat(res: Int) = ContextCompat.getDrawable(this, res)

fun Context.getColorCompat(res: Int) = ContextCompat.getColor(this, res)

/**
 * Without JvmName this would compile to the same static getColorCompat(Context, int) signature as
 * the Context extension, and the two declarations would clash.
 */
@JvmName("colorOf")
fun getColorCompat(context: Context, res: Int) = context.getColorCompat(res)

@JvmName("drawableOf")
fun getDrawableCompat(context: Context, res: Int) = context.getDrawableCompat(res)

fun hasSize(bmp: Bitmap?, width: Int, height: Int) =
    null != bmp && bmp.width == width && bmp.height == height

/**
 * use [ImageLoader].
 */
fun ImageView.loadSpecImage(
    spec: PhotoSpec, context: Context, disposables: CompositeDisposable
) {
    // A missing URL shows the default icon. Otherwise a nonzero local resource from iconResId
    // wins, and only a result of 0 loads the URL with the default icon as placeholder.
    if (spec.imageUrl.isNullOrEmpty()) {
        setImageDrawable(context.getDrawableCompat(R.drawable.default_spec_icon))
        return
    }
    val iconId = spec.iconResId(context)
    if (iconId == 0) {
        ImageLoader(disposables).load(spec.imageUrl)
            .placeholder(context.getDrawableCompat(R.drawable.default_spec_icon)!!)
            .into(this)
    } else {
        setImageDrawable(context.getDrawableCompat(iconId))
    }
}

fun List<Backdrop>.toBackdropNameString() = joinToString(separator = "、") { it.name!! }

fun TextView.fitsText(): Boolean {
    val rect = Rect()
    val text = this.text.toString()
    paint.getTextBounds(text, 0, text.length, rect)
    val textHeight = rect.height()
    val textWidth = rect.width()
    // Both bounds must be strictly smaller than the padded content area, and the whole text is
    // measured as a single line.
    return textHeight < (height - paddingTop - paddingBottom) &&
            textWidth < (width - paddingStart - paddingEnd)
}

/**
 * Animates a translation of the view to [translateValue] over [duration] ms.
 */
fun View.animateTranslation(translateValue: Int, duration: Int) {
    ViewCompat.animate(this).translationY(translateValue.toFloat()).setStartDelay(0)
        .setDuration(duration.toLong())
        .setInterpolator(AccelerateDecelerateInterpolator()).start()
}

/**
 * The maximum comes first and sizes step by 1 sp, e.g. setAutoSizeTextRange(20) gives 12 to 20 sp.
 */
fun TextView.setAutoSizeTextRange(end: Int, start: Int = 12) {
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
        this,
        start,
        end,
        1,
        TypedValue.COMPLEX_UNIT_SP
    )
}

var lastClickTime = 0L

/**
 * Ignores clicks that come within [interval] ms of the last accepted click (shared by all views).
 */
fun View.setOnThrottledClickListener(
    interval: Long = 500L,
    action: (view: View) -> Unit
) {
    setOnClickListener { view ->
        val now = System.currentTimeMillis()
        // The first click is always accepted. After that, with 500 ms, a click 300 ms after the
        // last accepted one is dropped and does not reset the timer.
        if (lastClickTime == 0L) {
            lastClickTime = now
            action(view)
            return@setOnClickListener
        }
        val elapsed = now - lastClickTime
        if (elapsed >= interval) {
            lastClickTime = now
            action(view)
        }
    }
}
