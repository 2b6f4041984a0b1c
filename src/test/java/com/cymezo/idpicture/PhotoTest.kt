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
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.preview.TuringComparePreviewActivity
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import com.cymezo.idpicture.view.SeekLayout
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

/**
 * A photo picked for a hot spec is cut out by the backend and opens the edit screen, whose
 * tools change the photo before the preview.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest {
    private lateinit var main: MainActivity

    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
        NewImages.currentBitmap = null
    }

    @Test
    fun albumPhotoIsCutOutOntoTheSpecColourAtItsSize() {
        val backend = startBackend()
        main = chooseSource(R.id.txt_album, portrait(600, 800))
        val edit = openEditor(main)
        val photo = shownPhoto(edit)
        screenshot(edit.window.decorView, "photo-edit")
        assertEquals(295 to 413, photo.width to photo.height)
        assertEquals(Color.WHITE, photo.getPixel(5, 5))
        assertEquals(Color.WHITE, photo.getPixel(290, 60))
        assertNotEquals(Color.WHITE, photo.getPixel(147, 180))
        assertTrue(backend.requests.containsAll(listOf("POST /tokens/oss-upload", "POST /algorithms/inch/task")))
        assertTrue(backend.requests.any { it.matches(Regex("PUT /uploads/.+")) })
        assertTrue(backend.requests.any { it.matches(Regex("GET /algorithms/inch/task/\\d+")) })
        assertEquals("295", backend.bodies[backend.requests.indexOf("POST /algorithms/inch/task")]["width"].asString)
    }

    @Test
    fun aPhotoBelowTheSpecSizeIsQueriedAndCanStillBeUsed() {
        val backend = startBackend()
        main = chooseSource(R.id.txt_album, portrait(200, 280))
        val query = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(query.window!!.decorView).contains(main.getString(R.string.take_photo_result_dialog_tips1)))
        assertTrue(backend.requests.none { it.startsWith("POST /algorithms") })
        click(query.getButton(DialogInterface.BUTTON_POSITIVE))
        val photo = shownPhoto(openEditor(main))
        assertEquals(295 to 413, photo.width to photo.height)
    }

    @Test
    fun aBackdropWithoutAPersonFailsTheCut() {
        val backend = startBackend()
        main = chooseSource(R.id.txt_album, portrait(600, 800, person = false))
        waitUntil { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("抠图失败") }
        assertTrue(backend.requests.contains("POST /algorithms/inch/task"))
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }
            .none { it.component?.className == PictureEditActivity::class.java.name })
    }

    @Test
    fun editToolsChangeThePhotoAndNextOpensThePreview() {
        val backend = startBackend()
        main = chooseSource(R.id.txt_album, portrait(600, 800))
        val edit = openEditor(main)
        val face = shownPhoto(edit).getPixel(147, 180)
        val body = shownPhoto(edit).getPixel(100, 405)

        click(row(edit, R.id.colorList, 1).findViewById(R.id.item))
        assertEquals(-14131465, shownPhoto(edit).getPixel(5, 5))
        assertEquals(face, shownPhoto(edit).getPixel(147, 180))
        screenshot(edit.window.decorView, "photo-edit-backdrop")

        click(edit.findViewById(R.id.tabCloth))
        waitUntil { (edit.findViewById<RecyclerView>(R.id.clothListView).adapter?.itemCount ?: 0) > 0 }
        click(row(edit, R.id.clothListView, 0).findViewById(R.id.clothView))
        waitUntil { shownPhoto(edit).getPixel(100, 405) == Color.rgb(0x1F, 0x2A, 0x44) }
        assertTrue(backend.requests.contains("GET /uploads/clothes/1.png"))
        screenshot(edit.window.decorView, "photo-edit-cloth")
        click(edit.findViewById(R.id.clothSwitch))
        assertEquals(body, shownPhoto(edit).getPixel(100, 405))

        click(edit.findViewById(R.id.tabBeautify))
        click(row(edit, R.id.beautifyList, 1))
        val seekBar = edit.findViewById<SeekLayout>(R.id.firstSeekLayout).findViewById<SeekBar>(R.id.seekbar)
        seekBar.progress = 100
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertTrue(Color.red(shownPhoto(edit).getPixel(147, 180)) > Color.red(face))
        screenshot(edit.window.decorView, "photo-edit-beauty")

        click(edit.findViewById(R.id.next))
        val preview = shadowOf(edit).nextStartedActivity
        assertEquals(TuringComparePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(1, preview.getIntExtra("backdrop id", -1))
        assertEquals(-14131465, NewImages.preViewBitmap!!.getPixel(5, 5))
    }

    private fun row(activity: Activity, list: Int, position: Int): View {
        val recycler = activity.findViewById<RecyclerView>(list)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 300)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun shownPhoto(edit: PictureEditActivity): Bitmap =
        (edit.findViewById<ImageView>(R.id.photoView).drawable as BitmapDrawable).bitmap
}
