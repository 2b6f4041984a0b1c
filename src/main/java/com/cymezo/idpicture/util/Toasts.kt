/*
 * Shows app-wide toasts from any thread. The public entry points pick a duration, the Safely
 * helpers drop null text and move onto the main looper when needed, and the Now/Plain helpers
 * build the toast. One stored toast is shared, so each new toast first cancels the previous one
 * and only one stays visible. Failures while building or showing are logged, not thrown.
 */
package com.cymezo.idpicture.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import com.cymezo.idpicture.App
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.view.ToastView
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlin.jvm.JvmStatic

@Suppress("unused")
object Toasts {

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class Duration

    /**
     * The toast most recently shown; it is cancelled before the next one is built and is then
     * replaced by it.
     */
    private var toast: Toast? = null

    private fun showCustomToastNow(text: String, length: Int, view: ToastView, imgId: Int?) {
        val context: Context = App.instance
        try {
            toast?.cancel()
            // This local shadows the field; the cancel above still reaches the field because it
            // runs before this declaration.
            var toast: Toast? = Toast.makeText(context, text, length)
            if (toast != null) {
                toast.setView(view)
                imgId?.let { view.setImg(it) }
                view.setMessage(text)
                toast.setDuration(length)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            this.toast = toast
        } catch (e: RuntimeException) {
            LogUtil.e(e.localizedMessage)
        }
    }

    @JvmStatic
    fun showError(e: Throwable) {
        val errorMessage = HttpErrorHandler.getDisplayMessage(e)
        // A blank message from the error handler becomes "no message", so the toast never shows
        // empty text.
        showLong(if (errorMessage.isBlank()) "no message" else errorMessage)
    }

    private fun showToastSafely(text: String?, duration: Int) {
        if (text == null) return
        // Toasts must be shown from a thread with a looper; off the main thread the call is posted
        // to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showPlainToast(text, duration)
        } else {
            Handler(Looper.getMainLooper()).post { showPlainToast(text, duration) }
        }
    }

    private fun showCustomToastSafely(text: String?, duration: Int, view: ToastView, imgId: Int?) {
        // Null text is dropped silently, with no toast and no cancel of the one currently shown.
        if (text == null) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showCustomToastNow(text, duration, view, imgId)
        } else {
            Handler(Looper.getMainLooper()).post { showCustomToastNow(text, duration, view, imgId) }
        }
    }

    @SuppressLint("ShowToast")
    private fun showPlainToast(text: String, length: Int) {
        val context: Context = App.instance
        try {
            toast?.cancel()
            var toast: Toast? = Toast.makeText(context, text, length)
            if (toast != null) {
                toast.setText(text)
                toast.setDuration(length)
                toast.show()
            }
            this.toast = toast
        } catch (e: RuntimeException) {
            LogUtil.e(e.localizedMessage)
        }
    }

    @JvmStatic
    fun showLong(text: String?) {
        showToastSafely(text, Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun showStringRes(@StringRes id: Int) {
        showShort(App.instance.getString(id))
    }

    @JvmStatic
    fun showView(text: String?, view: ToastView, imgId: Int? = null) {
        showCustomToastSafely(text, Toast.LENGTH_LONG, view, imgId)
    }

    @JvmStatic
    fun showShort(text: String?) {
        showToastSafely(text, Toast.LENGTH_SHORT)
    }
}
