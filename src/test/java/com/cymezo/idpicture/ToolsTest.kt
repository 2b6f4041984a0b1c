/*
 * Runs the tools tab of the main screen in Robolectric against the backend replacement. useTool
 * picks a photo through the album button, chooses a tool tab and the first spec, and returns the
 * Intent of the screen the tool opens, which each test then builds. The crop and background tools
 * are checked on the result screen's bitmap, saving on the order and upload the backend received,
 * and the check tool on its result list, read through rows and failedItems. The class's own
 * portrait draws on the spec's backdrop colour, while the background test uses the top-level one
 * on another blue.
 */
package com.cymezo.idpicture

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.ui.activity.compliancecheck.ComplianceCheckActivity
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.preview.ChangeSavePhotoActivity
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import com.donkingliang.imageselector.utils.ImageSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The photo tools tab of the main screen on a picked photo: crop to a spec and order it, change its
 * background, check against a spec.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolsTest {
    /**
     * Set on each useTool call to the main screen the tool is opened from.
     */
    private lateinit var main: MainActivity

    @Before
    fun consented() {
        // Before every test the privacy prompt counts as answered, and both album read permissions
        // are granted for the album button that useTool presses.
        SharedPreferenceHelper.putString("Privacy", "YES")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_EXTERNAL_STORAGE")
    }

    @Test
    fun cropGivesTheSpecsPixelSize() {
        startBackend()
        // Tab 0 is crop: a 600×800 picture comes out at 295×413, the first spec's pixel size.
        val save = Robolectric.buildActivity(ChangeSavePhotoActivity::class.java, useTool(0, portrait(600, 800))).setup().get()
        val photo = (save.findViewById<ImageView>(R.id.photo).drawable as BitmapDrawable).bitmap
        assertEquals(295 to 413, photo.width to photo.height)
        assertEquals("295×413px", save.findViewById<TextView>(R.id.sizeText).text.toString())
    }

    @Test
    fun theBackgroundToolPutsTheWholeWallInTheNewColour() {
        startBackend()
        // The fully named call reaches the top-level portrait, whose wall is rgb(40, 110, 220);
        // the class's own portrait would already be in the spec's colour.
        val save = Robolectric.buildActivity(ChangeSavePhotoActivity::class.java, useTool(1, com.cymezo.idpicture.portrait(600, 800))).setup().get()
        val photo = (save.findViewById<ImageView>(R.id.photo).drawable as BitmapDrawable).bitmap
        // Colours are near when their summed channel differences are under 15, e.g. rgb(45, 112,
        // 220) against rgb(40, 110, 220) gives 5 + 2 + 0 = 7.
        val near = { p: Int, c: Int -> Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 15 }
        // The shoulders reach the lower edge; beside them, as above the head, the spec's blue replaces the wall.
        for (y in listOf(3, photo.height - 3)) assertTrue((0 until photo.width).none { near(photo.getPixel(it, y), Color.rgb(40, 110, 220)) })
        // Near the lower left corner, beside the shoulders, the pixel must be the spec's backdrop
        // colour.
        assertTrue(near(photo.getPixel(3, photo.height - 3), -14131465))
    }

    @Test
    fun savingWithoutSignInAsksAgreementThenOrdersTheCutWithTheTypedEmail() {
        val backend = startBackend()
        val save = Robolectric.buildActivity(ChangeSavePhotoActivity::class.java, useTool(0, portrait(600, 800))).setup().get()
        // The token is kept for later, and writing null leaves the save screen with no one signed
        // in.
        val token = SharedPreferenceHelper.getToken()
        SharedPreferenceHelper.putString("token", null)
        click(save.findViewById(R.id.btnSave))
        // WeChat login without the terms ticked is refused, and the login panel stays up.
        click(save.findViewById(R.id.loginWechat))
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, save.findViewById<View>(R.id.loginPanel).visibility)
        click(save.findViewById(R.id.loginPhone))
        assertEquals(OauthActivity::class.java.name, shadowOf(save).nextStartedActivity.component?.className)
        // The token is put back as though the phone login had finished, so the second save goes on
        // to order.
        SharedPreferenceHelper.putString("token", token)
        save.findViewById<EditText>(R.id.email).setText("me@example.com")
        click(save.findViewById(R.id.btnSave))
        waitUntil { backend.requests.contains("POST /orders/cut") }
        // bodies is read at the index of the cut request, as in requests.
        val order = backend.bodies[backend.requests.indexOf("POST /orders/cut")]
        assertEquals(1 to "me@example.com", order["spec"].asJsonObject["id"].asInt to order["email"].asString)
        // The order refers to the crop tool's stored result by CropImage.resultKey.
        assertEquals(CropImage.resultKey, order["image_path"].asString)
        // The order delivers what the tool made, at the spec's size.
        waitUntil { backend.uploads.keys.any { it.startsWith("order-") } }
        // Exactly one upload must be an order image; single() fails otherwise.
        val photo = backend.uploads.filterKeys { it.startsWith("order-") }.values.single()
        assertEquals(295 to 413, android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.size).let { it.width to it.height })
    }

    @Test
    fun aPhotoOfTheWrongSizeIsReportedFailingTheSizeItem() {
        val backend = startBackend()
        // 300×420 is close to the spec's 295×413 but not equal to it, so only the size item fails.
        val check = check(portrait(300, 420))
        assertEquals("不符合：尺寸为295×413像素", check.findViewById<TextView>(R.id.checkMessage).text.toString())
        assertEquals(listOf("尺寸为295×413像素"), failedItems(check))
        // The check request is sent once.
        assertEquals(1, backend.requests.count { it == "POST /algorithms/check" })
    }

    @Test
    fun aCompliantPhotoPassesEveryItem() {
        startBackend()
        val check = check(portrait(295, 413))
        assertEquals("检测通过", check.findViewById<TextView>(R.id.checkMessage).text.toString())
        assertEquals(4, rows(check).size)
        assertEquals(emptyList<String>(), failedItems(check))
    }

    private fun check(file: File): ComplianceCheckActivity {
        val check = Robolectric.buildActivity(ComplianceCheckActivity::class.java, useTool(2, file)).setup().get()
        // The check list gets its adapter only after the backend replies.
        waitUntil { check.findViewById<RecyclerView>(R.id.checkList).adapter != null }
        return check
    }

    /** Picks [file] through the album button, chooses tool [tab] and the first spec (一寸); the screen the tool opens. */
    private fun useTool(tab: Int, file: File): Intent {
        // Each call builds a fresh main screen, once its newcomer pop-up is up.
        main = mainScreen()
        click(main.findViewById(R.id.tab_tools))
        click(main.findViewById<LinearLayout>(R.id.toolTabs).getChildAt(tab))
        click(main.findViewById(R.id.gallery))
        // The picker Intent is taken off the queue and answered with the file's path in the form
        // the image selector library returns.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, arrayListOf(file.path)))
        val specs = main.findViewById<RecyclerView>(R.id.specList)
        waitUntil { (specs.adapter?.itemCount ?: 0) > 0 }
        // The spec list is laid out at 1080×600 so that row 0 has a view holder to click.
        specs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        specs.layout(0, 0, 1080, 600)
        click(specs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.item))
        var opened: Intent? = null
        // Each pass drains the started Intents and keeps the first one not aimed at the picker's
        // component; any drained before it are dropped.
        waitUntil { generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className != pick.component?.className }?.also { opened = it } != null }
        return opened!!
    }

    private fun rows(check: Activity): List<View> {
        val list = check.findViewById<RecyclerView>(R.id.checkList)
        // Laid out at 1080×1920 so that the rows are attached; only attached children are
        // returned, in their on-screen order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A row counts as failed when its status icon was made from icon_test_unpass; the row's
     * message text is what is returned.
     */
    private fun failedItems(check: Activity) = rows(check)
        .filter { shadowOf(it.findViewById<ImageView>(R.id.status).drawable).createdFromResId == R.drawable.icon_test_unpass }
        .map { it.findViewById<TextView>(R.id.message).text.toString() }

    /**
     * Same as the top-level click, which this private one hides inside the class.
     */
    private fun click(view: View) {
        lastClickTime = 0L
        view.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** A head over shoulders on the spec's blue (its backdrop colour -14131465), placed as the check's rules want it. */
    private fun portrait(width: Int, height: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(-14131465)
        val paint = Paint().apply { color = Color.rgb(230, 190, 160) }
        // Head circle centred at 30% of the height with a radius of 18% of the width; the body
        // below spans the middle 60% of the width from 55% of the height to the bottom edge.
        canvas.drawCircle(width / 2f, height * 0.3f, width * 0.18f, paint)
        paint.color = Color.rgb(50, 50, 50)
        canvas.drawRect(width * 0.2f, height * 0.55f, width * 0.8f, height.toFloat(), paint)
        // Files are named by width, so the 300- and 295-wide pictures do not overwrite each other.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "tools-$width.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
