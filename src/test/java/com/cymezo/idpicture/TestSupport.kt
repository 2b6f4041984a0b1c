package com.cymezo.idpicture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import com.cymezo.idpicture.ui.activity.main.MainActivity
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs the backend replacement for a test and points the app's host setting at it. The app state
 * that outlives one test in this JVM (the main screen's tab, the click throttle) starts afresh.
 */
fun startBackend(): BackendServer {
    MainActivity.tabIndex = 0
    lastClickTime = 0L
    val server = BackendServer.shared()
    server.reset()
    SharedPreferenceHelper.putString("host", server.baseUrl())
    return server
}

/** Lets the main looper run, with the network threads, until [done] holds (10 s at most). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting")
}

/** Every text shown under [view], scrolling each list through all its rows. */
fun texts(view: View): List<String> {
    val found = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView) found += v.text.toString()
        if (v is RecyclerView) {
            val count = v.adapter?.itemCount ?: 0
            for (i in 0 until count) {
                v.scrollToPosition(i)
                v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                v.layout(0, 0, 1080, 1920)
                for (c in 0 until v.childCount) walk(v.getChildAt(c))
            }
        } else if (v is ViewGroup) {
            for (c in 0 until v.childCount) walk(v.getChildAt(c))
        }
    }
    walk(view)
    return found
}

/** Saves what [view] shows as target/screens/[name].png, for a person to look at. */
fun screenshot(view: View, name: String) {
    val width = if (view.width > 0) view.width else 1080
    val height = if (view.height > 0) view.height else 1920
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val dir = File("target/screens").apply { mkdirs() }
    File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** What the spec and edit screens leave behind: the chosen spec and the uploaded, cut-out photo. */
fun editedPhoto(specId: Int = 1): PhotoSpec {
    val service = App.instance.appComponent.networkService
    val spec = service.getSpecWithId(specId).map(ResponseBodyMapper()).blockingFirst().spec
    App.instance.currentSpec = spec
    val cut = Bitmap.createBitmap(spec.widthPx, spec.heightPx, Bitmap.Config.ARGB_8888)
    Canvas(cut).drawOval(spec.widthPx * 0.25f, spec.heightPx * 0.2f, spec.widthPx * 0.75f, spec.heightPx * 0.9f,
        Paint().apply { color = Color.rgb(230, 160, 60) })
    ImageProcess.reset()
    ImageProcess.setAction { }
    ImageProcess.cut(cut, spec, addBg = false, needCut = false)
    waitUntil { ImageProcess.originimageKey != null }
    NewImages.setOriginBack(cut)
    NewImages.setWeddingSourceBack(cut)
    NewImages.setSuited(false)
    return spec
}
