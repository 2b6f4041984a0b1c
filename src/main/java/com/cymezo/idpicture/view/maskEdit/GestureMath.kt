/*
 * Collects function type aliases used as callbacks, plus small geometry helpers for touch gestures
 * and matrix reads. The MotionEvent extensions read only the first two pointers to give a midpoint
 * and a pinch distance. getMatrixValue fills a caller-supplied buffer, so repeated reads can reuse
 * one array.
 */
package com.cymezo.idpicture.view.maskEdit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.view.MotionEvent
import com.cymezo.idpicture.bean.CountryListBean
import com.cymezo.idpicture.bean.PrintBeanItem
import com.cymezo.idpicture.bean.SizeReSultBean
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.photo.Category
import com.cymezo.idpicture.bean.photo.PhotoSpec
import kotlin.math.sqrt

typealias Action = () -> Unit

typealias IntAction = (Int) -> Unit

typealias OnBitmap = (Bitmap) -> Unit

typealias OnBoolean = (Boolean) -> Unit

typealias OnError = (Throwable) -> Unit

typealias PrintAction = (PrintBeanItem) -> Unit

typealias SizeAction = (SizeReSultBean) -> Unit

typealias StringAction = (String) -> Unit

typealias langeuageAction = (String?) -> Unit

typealias langeuagesAction = (List<String>?) -> Unit

typealias langeuagesCityAction = (List<CountryListBean>?) -> Unit

typealias listCategoryAction = (List<Category>) -> Unit

typealias listSpecAction = (List<PhotoSpec>) -> Unit

typealias listStringAction = (List<String>) -> Unit

typealias orderAction = (Order) -> Unit

/**
 * With fewer than two pointers, this falls back to the primary pointer's position.
 */
internal fun MotionEvent.getMidPoint(): PointF {
    return if (pointerCount < 2) {
        PointF(x, y)
    } else PointF(
        (getX(0) + getX(1)) / 2,
        (getY(0) + getY(1)) / 2
    )
}

/**
 * Uses pointers 0 and 1 only, e.g. pointers at (0,0) and (3,4) give 5.0; a single pointer gives
 * 0.0.
 */
internal fun MotionEvent.getPinchDistance(): Double {
    return if (pointerCount < 2) {
        0.0
    } else sqrt(square((getX(0) - getX(1)).toDouble()) + square((getY(0) - getY(1)).toDouble()))

}

internal fun square(num: Double) = num * num

/**
 * values needs at least nine floats and is overwritten on every call.
 */
internal fun getMatrixValue(matrix: Matrix, values: FloatArray, index: Int): Float {
    matrix.getValues(values)
    return values[index]
}

// Keeps number within [min, max].
internal fun clamp(min: Float, max: Float, number: Float): Float =
    Math.min(max, Math.max(min, number))

/**
 * Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3dp at density
 * 1.5 gives 4.5 + 0.5, which becomes 5.
 */
internal fun Context.dpToPx(dpValue: Float) =
    (dpValue * resources.displayMetrics.density + 0.5f).toInt()
