/*
 * Robolectric tests with native graphics drive the ID-photo flow from the main screen to the
 * editor and preview. Each test starts a backend, picks or shoots a portrait, then checks pixels
 * of the bitmap in the editor's photo view and the requests the backend logged. Screens are built
 * by hand from the intents the screen before them started, and results go back through
 * receiveResult, so the steps follow the order of the screens. NewImages carries bitmaps between
 * screens and is reset before each test, and FrameCamera stands in for the device camera so a
 * fixed JPEG comes back.
 */
package com.cymezo.idpicture

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.ui.activity.background.BackgroundActivity
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.preview.TuringComparePreviewActivity
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import com.cymezo.idpicture.view.SeekLayout
import com.cymezo.idpicture.view.maskEdit.MaskEditView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import com.cymezo.idpicture.ui.activity.spec.CustomSpecDialog
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import android.widget.EditText
import org.junit.Assert.assertFalse
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoActivity
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

/**
 * A photo picked for a hot spec or a custom size is cut out by the backend and opens the edit
 * screen, whose tools change the photo before the preview.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest {
    /**
     * Set by chooseSource or openMain inside a test; albumPhotoFromDetail reads it, so a test must
     * set it before calling that helper.
     */
    private lateinit var main: MainActivity

    @Before
    fun consented() {
        // Runs before every test: stores YES under the Privacy key and clears
        // NewImages.currentBitmap so no bitmap from an earlier test reaches the next.
        SharedPreferenceHelper.putString("Privacy", "YES")
        NewImages.currentBitmap = null
    }

    @Test
    fun albumPhotoIsCutOutOntoTheSpecColourAtItsSize() {
        // The returned backend logs each call as "METHOD path" in requests, with a parsed body in
        // bodies at the same index.
        val backend = startBackend()
        val edit = editPortrait()
        screenshot(edit.window.decorView, "photo-edit")
        assertCutOut(shownPhoto(edit))
        assertTrue(backend.requests.containsAll(listOf("POST /tokens/oss-upload", "POST /algorithms/inch/task")))
        // The upload path and the polled task id vary, so they are matched by pattern, not by
        // exact text.
        assertTrue(backend.requests.any { it.matches(Regex("PUT /uploads/.+")) })
        assertTrue(backend.requests.any { it.matches(Regex("GET /algorithms/inch/task/\\d+")) })
        // indexOf on requests gives the index of the task's body in bodies, and its cut_id is
        // expected to be 1.
        assertEquals(1, backend.bodies[backend.requests.indexOf("POST /algorithms/inch/task")]["cut_id"].asInt) // the spec's cut
    }

    @Test
    fun aPhotoBelowTheSpecSizeIsQueriedAndCanStillBeUsed() {
        val backend = startBackend()
        // A 200 x 280 portrait is smaller than the spec's 295 x 413, so a query dialog comes up
        // before any algorithm request is sent.
        main = chooseSource(R.id.txt_album, portrait(200, 280))
        val query = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(query.window!!.decorView).contains(main.getString(R.string.take_photo_result_dialog_tips1)))
        assertTrue(backend.requests.none { it.startsWith("POST /algorithms") })
        // Accepting keeps the small photo, and the editor still shows it at the spec's 295 x 413.
        click(query.getButton(DialogInterface.BUTTON_POSITIVE))
        val photo = shownPhoto(openEditor(main))
        assertEquals(295 to 413, photo.width to photo.height)
    }

    @Test
    @Config(shadows = [FrameCamera::class])
    fun theAppCameraShotIsTurnedUprightAndCutOutTheSameWay() {
        val backend = startBackend()
        main = openMain()
        click(firstHotSpecCamera(main))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera))
        val start = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(TakePhotoActivity::class.java.name, start.component!!.className)
        // a back camera whose sensor lies a quarter turn off the screen: its frame is sideways
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA")
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        val upright = BitmapFactory.decodeFile(portrait(600, 800).path)
        // Rotating the 600 x 800 portrait by -90 degrees gives an 800 x 600 sideways frame, so
        // assertCutOut only passes if the app turns it upright.
        val sideways = Bitmap.createBitmap(upright, 0, 0, 600, 800, Matrix().apply { postRotate(-90f) }, false)
        // Must be set before the shutter is pressed, because FrameCamera.frame is lateinit and
        // takePicture reads it.
        FrameCamera.frame = ByteArrayOutputStream().also { sideways.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        val camera = Robolectric.buildActivity(TakePhotoActivity::class.java, start).setup().get()
        screenshot(camera.window.decorView, "photo-camera")
        click(camera.findViewById(R.id.takePhoto))
        // The camera screen finishes on its own; its result intent is then handed back to main as
        // the answer to the request it started.
        waitUntil { camera.isFinishing }
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        assertCutOut(shownPhoto(openEditor(main)))
        assertTrue(backend.requests.contains("POST /algorithms/inch/task"))
    }

    @Test
    fun aSpecDetailCutsTheAlbumPhotoOutBeforeTheEditor() {
        val backend = startBackend()
        main = openMain()
        // Clicking the camera button's parent row opens the spec detail instead of the source
        // dialog.
        click(firstHotSpecCamera(main).parent as View)
        assertCutOut(shownPhoto(albumPhotoFromDetail()))
        assertTrue(backend.requests.contains("POST /algorithms/inch/task"))
    }

    @Test
    fun aCustomSizePhotoIsCutOutAtThatSizeForTheEditor() {
        startBackend()
        main = openMain()
        click(find(main.window.decorView, R.id.custom_spec)!!)
        // The last CustomSpecDialog shown is the one the custom_spec click just opened.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<CustomSpecDialog>().last()
        dialog.findViewById<EditText>(R.id.editWidth).setText("480")
        dialog.findViewById<EditText>(R.id.editHeight).setText("640")
        dialog.findViewById<EditText>(R.id.editDpi).setText("350")
        click(dialog.findViewById(R.id.confirm))
        // Confirming the TwoButtonAlertDialog makes main start the spec detail that
        // albumPhotoFromDetail then builds.
        click((ShadowDialog.getLatestDialog() as TwoButtonAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val edit = albumPhotoFromDetail()
        assertFalse(edit.isFinishing)
        // The editor photo has the typed width and height in pixels, so the dpi of 350 does not
        // change its size.
        assertEquals(480 to 640, shownPhoto(edit).width to shownPhoto(edit).height)
    }

    /** The spec detail that [main] opened last: its album button, a portrait picked, the editor it opens. */
    private fun albumPhotoFromDetail(): PictureEditActivity {
        // Built from the intent main started last; its left button starts the album picker.
        val detail = Robolectric.buildActivity(NewSpecDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        click(detail.findViewById(R.id.left))
        val pick = shadowOf(detail).nextStartedActivity
        // Answers the picker with a file Uri for a 600 x 800 portrait.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(portrait(600, 800))))
        // The editor is not started straight away after the pick, so the test waits until an
        // activity has been started.
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(PictureEditActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
    }

    @Test
    fun aBackdropWithoutAPersonFailsTheCut() {
        val backend = startBackend()
        main = chooseSource(R.id.txt_album, portrait(600, 800, person = false))
        // The test waits for a dialog whose text includes that exact string, after the task
        // request has gone out.
        waitUntil { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("抠图失败") }
        assertTrue(backend.requests.contains("POST /algorithms/inch/task"))
        // generateSequence drains each started intent until null, so the editor is checked against
        // every activity main started.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }
            .none { it.component?.className == PictureEditActivity::class.java.name })
    }

    @Test
    fun editToolsChangeThePhotoAndNextOpensThePreview() {
        val backend = startBackend()
        val edit = editPortrait()
        // Face and body pixels are sampled before any tool runs, so later checks compare against
        // them.
        val face = shownPhoto(edit).getPixel(147, 180)
        val body = shownPhoto(edit).getPixel(100, 405)

        // Choosing the second colour row changes the corner at (5, 5) to that colour while the
        // face pixel stays the same.
        click(row(edit, R.id.colorList, 1).findViewById(R.id.item))
        assertEquals(-14131465, shownPhoto(edit).getPixel(5, 5))
        assertEquals(face, shownPhoto(edit).getPixel(147, 180))
        screenshot(edit.window.decorView, "photo-edit-backdrop")

        click(edit.findViewById(R.id.tabCloth))
        // The cloth list fills asynchronously, so the test waits for at least one item before
        // clicking.
        waitUntil { (edit.findViewById<RecyclerView>(R.id.clothListView).adapter?.itemCount ?: 0) > 0 }
        click(row(edit, R.id.clothListView, 0).findViewById(R.id.clothView))
        // The cloth image comes from the backend, and the body pixel at (100, 405) turns to
        // rgb(0x1F, 0x2A, 0x44) once it is drawn.
        waitUntil { shownPhoto(edit).getPixel(100, 405) == Color.rgb(0x1F, 0x2A, 0x44) }
        assertTrue(backend.requests.contains("GET /uploads/clothes/1.png"))
        screenshot(edit.window.decorView, "photo-edit-cloth")
        // Turning the cloth switch off brings back the body pixel sampled before the cloth was
        // applied.
        click(edit.findViewById(R.id.clothSwitch))
        assertEquals(body, shownPhoto(edit).getPixel(100, 405))

        // Opening a beauty item shows the photo as it stands, on blue, not the photo first drawn.
        click(edit.findViewById(R.id.tabBeautify))
        click(row(edit, R.id.beautifyList, 0))
        assertEquals(-14131465, shownPhoto(edit).getPixel(5, 5))
        beautify(edit)
        // Full beauty raises the red channel of the face pixel above its value before any tool
        // ran.
        assertTrue(Color.red(shownPhoto(edit).getPixel(147, 180)) > Color.red(face))
        screenshot(edit.window.decorView, "photo-edit-beauty")

        click(edit.findViewById(R.id.next))
        val preview = shadowOf(edit).nextStartedActivity
        assertEquals(TuringComparePreviewActivity::class.java.name, preview.component!!.className)
        // The preview intent carries backdrop id 1, after the second colour row (index 1) was
        // chosen.
        assertEquals(1, preview.getIntExtra("backdrop id", -1))
        // The preview reads its bitmap from NewImages.preViewBitmap, which keeps the chosen
        // backdrop colour.
        assertEquals(-14131465, NewImages.preViewBitmap!!.getPixel(5, 5))
        // Back from the preview, the photo stays for the editor's next preview.
        Robolectric.buildActivity(TuringComparePreviewActivity::class.java, preview).setup().destroy()
        // Destroying the preview leaves NewImages.getCurrentBack() set for the editor's next
        // preview.
        assertTrue(NewImages.getCurrentBack() != null)
    }

    /** The person cut out onto the spec's white at its pixel size. */
    private fun assertCutOut(photo: Bitmap) {
        // (5, 5) and (290, 60) sit in the top corners outside the person and must be backdrop
        // white, while (147, 180) on the face must not be.
        assertEquals(295 to 413, photo.width to photo.height)
        assertEquals(Color.WHITE, photo.getPixel(5, 5))
        assertEquals(Color.WHITE, photo.getPixel(290, 60))
        assertNotEquals(Color.WHITE, photo.getPixel(147, 180))
    }

    @Test
    fun aBrushStrokeOnTheMaskTakesItsPartOutOfThePhotoAndRevokeTakesItBack() {
        startBackend()
        val edit = editPortrait()
        // Row 215 lies below the stroke at row 180, so this pixel must not change.
        val body = shownPhoto(edit).getPixel(147, 215)
        click(edit.findViewById(R.id.editMask))
        val request = shadowOf(edit).nextStartedActivityForResult.intent
        val touchUp = Robolectric.buildActivity(BackgroundActivity::class.java, request).setup().get()
        // Idling the main looper runs posted work before the mask view is looked up and stroked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val maskView = touchUp.findViewById<MaskEditView>(R.id.maskEditView)
        click(touchUp.findViewById(R.id.PEB_crb_big))
        // A stroke across photo row 180 from x 110 to 185 covers the face pixel (147, 180).
        stroke(maskView, 110f, 180f, 185f, 180f)
        assertEquals(0, Color.alpha(maskView.mask.getPixel(147, 180)))
        click(touchUp.findViewById(R.id.PEB_ib_revoke))
        // Revoke brings the mask's alpha at that pixel back to 255, fully opaque.
        assertEquals(255, Color.alpha(maskView.mask.getPixel(147, 180)))
        // Stroked again, so the result sent back to the editor holds the cut.
        stroke(maskView, 110f, 180f, 185f, 180f)
        screenshot(touchUp.window.decorView, "photo-edit-mask")

        shadowOf(touchUp).clickMenuItem(R.id.next)
        assertTrue(touchUp.isFinishing)
        // Only the result code is forwarded, with no data intent.
        shadowOf(edit).receiveResult(request, shadowOf(touchUp).resultCode, null)
        // The area the mask removed shows the white backdrop, and the row below keeps its pixel.
        assertEquals(Color.WHITE, shownPhoto(edit).getPixel(147, 180))
        assertEquals(body, shownPhoto(edit).getPixel(147, 215))
    }

    @Test
    fun theZoomTrialScreenTogglesTheFocusFrame() {
        val trial = Robolectric.buildActivity(com.cymezo.idpicture.ui.activity.background.TestActivity::class.java).setup().get()
        val zoom = trial.findViewById<ViewGroup>(R.id.rl).getChildAt(0) as com.cymezo.idpicture.view.ZoomImageView
        // Read before the click, so the test only needs the button to flip the state, whatever it
        // starts as.
        val before = zoom.isFocusableDrawRect()
        click(trial.findViewById(R.id.button2))
        assertEquals(!before, zoom.isFocusableDrawRect())
    }

    @Test
    fun theOriginalButtonUndoesBeauty() {
        startBackend()
        val edit = editPortrait()
        val face = shownPhoto(edit).getPixel(147, 180)
        beautify(edit)
        assertNotEquals(face, shownPhoto(edit).getPixel(147, 180))
        click(edit.findViewById(R.id.beautifyDone))
        click(edit.findViewById(R.id.original))
        // The original button asks for confirmation first, and only the positive button restores
        // the face pixel from before beauty.
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(face, shownPhoto(edit).getPixel(147, 180))
    }

    /** The editor with a portrait picked from the album for the first hot spec. */
    private fun editPortrait(): PictureEditActivity {
        main = chooseSource(R.id.txt_album, portrait(600, 800))
        return openEditor(main)
    }

    /** Beauty: the second item's first slider turned up fully. */
    private fun beautify(edit: PictureEditActivity) {
        click(edit.findViewById(R.id.tabBeautify))
        click(row(edit, R.id.beautifyList, 1))
        // Setting progress in code does not call onStopTrackingTouch, so the test calls that
        // listener itself.
        val seekBar = edit.findViewById<SeekLayout>(R.id.firstSeekLayout).findViewById<SeekBar>(R.id.seekbar)
        seekBar.progress = 100
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
    }

    /** Drags one finger over [view] from photo pixel (x1, y) to (x2, y); the photo is 295 x 413 fitted into the view. */
    private fun stroke(view: MaskEditView, x1: Float, y: Float, x2: Float, y2: Float) {
        // A 24 dp margin converted to pixels on every side of the view.
        val pad = 24 * view.resources.displayMetrics.density
        // Fits 295 x 413 into the view minus the margins; for example, a 1080 x 1600 view at
        // density 2 gives pad 48 and ratio = min(984 / 295, 1504 / 413) ≈ 3.34.
        val ratio = minOf((view.width - 2 * pad) / 295, (view.height - 2 * pad) / 413)
        // Maps photo coordinates to view coordinates around the centred photo; with ratio 3.34, x
        // 147 becomes (1080 - 984) / 2 + 147 × 3.34 ≈ 539.
        fun event(action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
            (view.width - 295 * ratio) / 2 + x * ratio, (view.height - 413 * ratio) / 2 + y * ratio, 0))
        event(MotionEvent.ACTION_DOWN, x1, y)
        // A midpoint move between DOWN and the final MOVE gives the view a point between the two
        // ends.
        event(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y + y2) / 2)
        event(MotionEvent.ACTION_MOVE, x2, y2)
        event(MotionEvent.ACTION_UP, x2, y2)
    }

    /**
     * Throws ClassCastException if the photo view's drawable is not a BitmapDrawable.
     */
    private fun shownPhoto(edit: PictureEditActivity): Bitmap =
        (edit.findViewById<ImageView>(R.id.photoView).drawable as BitmapDrawable).bitmap
}

/** The device camera under test: the picture it takes is [frame]. */
@Implements(Camera::class)
class FrameCamera : ShadowCamera() {
    /**
     * The Camera this shadow stands for, passed to the callback as the camera that took the
     * picture.
     */
    @RealObject
    private lateinit var real: Camera

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        // Only the JPEG callback is called, at once and with frame; the shutter and raw callbacks
        // are ignored.
        jpeg?.onPictureTaken(frame, real)
    }

    companion object {
        /**
         * lateinit, so takePicture throws if a test presses the shutter before setting it.
         */
        lateinit var frame: ByteArray
    }
}
