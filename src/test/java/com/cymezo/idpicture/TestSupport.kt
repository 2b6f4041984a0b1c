package com.cymezo.idpicture

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.AccountRoutes
import backend.BackendServer
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.PayCheck
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.bean.photo.Backdrop1
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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

/** A test's own call: the user of this device is logged in with [cents] in the purse. */
fun BackendServer.setBalance(cents: Int) = route(AccountRoutes::class.java).setBalance(SharedPreferenceHelper.getToken(), cents)

fun BackendServer.balance(): Int = route(AccountRoutes::class.java).balance(SharedPreferenceHelper.getToken())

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

/** Clicks [view] past the app's click throttle and lets the main looper run. */
fun click(view: View) {
    lastClickTime = 0L
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The first visible view with [id] under [view]. */
fun find(view: View, id: Int): View? {
    if (view.id == id && view.visibility == View.VISIBLE) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) find(view.getChildAt(i), id)?.let { return it }
    }
    return null
}

/** The main screen on the home tab, once its hot specs show; the album may be read. */
fun openMain(): MainActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
        "android.permission.READ_EXTERNAL_STORAGE")
    val main = mainScreen()
    main.findViewById<View>(R.id.tab_home).performClick()
    waitUntil { texts(main.window.decorView).contains("一寸") && find(main.window.decorView, R.id.lin_camera) != null }
    return main
}

/** The main screen, once the backend's newcomer pop-up of a fresh install is up, so that later dialogs stand above it. */
fun mainScreen(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil { main.currentPopupDialog() != null }
    return main
}

/** Taps the home banner of [main] at [index] of those the backend serves (the banner loops: its pages start at 1). */
fun tapBanner(main: MainActivity, index: Int) {
    waitUntil { ((find(main.window.decorView, R.id.banner) as Banner<*, *>?)?.realCount ?: 0) > index }
    val banner = (find(main.window.decorView, R.id.banner) as Banner<*, *>).isAutoLoop(false)
    banner.setCurrentItem(index + 1, false)
    val pages = banner.viewPager2.getChildAt(0) as RecyclerView
    waitUntil { pages.findViewHolderForAdapterPosition(index + 1) != null }
    click(pages.findViewHolderForAdapterPosition(index + 1)!!.itemView)
}

fun firstHotSpecCamera(main: MainActivity): View = find(main.window.decorView, R.id.lin_camera)!!

/** The camera button in the home's row of the hot spec [name]. */
fun hotSpecCamera(main: MainActivity, name: String): View {
    fun search(v: View): View? {
        if (v !is ViewGroup) return null
        for (i in 0 until v.childCount) search(v.getChildAt(i))?.let { return it }
        return v.findViewById<View>(R.id.lin_camera)?.takeIf { texts(v).contains(name) }
    }
    return search(main.window.decorView)!!
}

/** From the home tab: the camera button of the first hot spec (or the hot spec named [spec]), the source [choice], and the file picked. */
fun chooseSource(choice: Int, picked: File, spec: String? = null): MainActivity {
    val main = openMain()
    click(if (spec == null) firstHotSpecCamera(main) else hotSpecCamera(main, spec))
    click(ShadowDialog.getLatestDialog().findViewById(choice))
    // the tip about watermarks comes once
    click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
    val pick = shadowOf(main).nextStartedActivityForResult.intent
    assertEquals("android.intent.action.PICK", pick.action)
    shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
    waitUntil { NewImages.currentBitmap != null }
    return main
}

/** The next screen [activity] started that is a [screen], once it is started. */
fun started(activity: Activity, screen: Class<*>): Intent {
    var found: Intent? = null
    waitUntil { found = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }; found != null }
    return found!!
}

/** The row at [position] of the list [list] of [activity], laid out. */
fun row(activity: Activity, list: Int, position: Int): View {
    val recycler = activity.findViewById<RecyclerView>(list)
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
    recycler.layout(0, 0, 1080, 300)
    return recycler.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The edit screen that [main] opens once the picked photo is cut out. */
fun openEditor(main: MainActivity): PictureEditActivity {
    waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == PictureEditActivity::class.java.name }
    return Robolectric.buildActivity(PictureEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
}

/** A portrait-like picture on a plain blue backdrop: a head over shoulders reaching the lower edge. */
fun portrait(width: Int, height: Int, person: Boolean = true): File {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.rgb(40, 110, 220))
    if (person) {
        val paint = Paint().apply { color = Color.rgb(230, 190, 160) }
        canvas.drawCircle(width / 2f, height * 0.35f, width * 0.15f, paint)
        canvas.drawRect(width * 0.45f, height * 0.45f, width * 0.55f, height * 0.6f, paint)
        paint.color = Color.rgb(50, 50, 50)
        canvas.drawRoundRect(width * 0.2f, height * 0.58f, width * 0.8f, height * 1.2f, width * 0.1f, width * 0.1f, paint)
    }
    val file = File(RuntimeEnvironment.getApplication().filesDir, "portrait-$width-$person.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** An order placed and, when [paid], paid from the balance, as the save and pay screens do it. */
fun placeOrder(backend: BackendServer, spec: PhotoSpec, paid: Boolean): Order {
    val service = App.instance.appComponent.networkService
    val backdrop = spec.backdrops[0]
    val order = service.postStorage(StorageOrder(specId = spec.id, backdrops = listOf(Backdrop1(backdrop.startColor, backdrop.endColor)),
        originKey = ImageProcess.originimageKey)).map(ResponseBodyMapper()).blockingFirst().order
    if (!paid) return order
    backend.setBalance(order.priceTotal!!)
    return service.payAndCheck(order.orderId, PayCheck("purse")).map(ResponseBodyMapper()).blockingFirst()
        .let { service.getOrder(order.orderId).map(ResponseBodyMapper()).blockingFirst().order }
}

/** Pixels of [bitmap] in the grey of the preview bands the backend draws on unpaid photos. */
fun greyPixels(bitmap: Bitmap): Int {
    var count = 0
    for (y in 0 until bitmap.height step 2) for (x in 0 until bitmap.width step 2) {
        val p = bitmap.getPixel(x, y)
        if (Math.abs(Color.red(p) - 128) < 20 && Math.abs(Color.green(p) - 128) < 20 && Math.abs(Color.blue(p) - 128) < 20) count++
    }
    return count
}
