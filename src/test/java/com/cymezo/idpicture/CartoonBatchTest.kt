package com.cymezo.idpicture

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.bean.order.PayCheck
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.activity.pay.PayBillActivity
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.ui.activity.batchwork.BatchMultiProcessActivity
import com.cymezo.idpicture.ui.activity.batchwork.ImageSelectActivity
import com.cymezo.idpicture.ui.activity.cartoon.CartoonActivity
import com.cymezo.idpicture.ui.activity.cartoon.CartoonEditActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.order.OrderBatchDetailActivity
import com.cymezo.idpicture.ui.activity.preview.CartoonSaveActivity
import com.cymezo.idpicture.util.CartoonImage
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import com.cymezo.idpicture.view.MyProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/**
 * The cartoon avatar (home banner, pick a photo, pick a style, the backend draws it, save) and the
 * batch work of the mine tab (pick photos, each is uploaded, cut and given a backdrop, one order).
 */
@RunWith(RobolectricTestRunner::class)
class CartoonBatchTest {

    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** The main screen keeps its tab for the whole process; later tests start on the home tab. */
    @After
    fun backHome() {
        MainActivity.tabIndex = 0
    }

    /** A photo of a dark figure on a light plain background, as a camera would leave it. */
    private fun photo(name: String, figure: Color): File {
        val image = BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(225, 228, 230)
        g.fillRect(0, 0, 240, 320)
        g.color = figure
        g.fillOval(80, 60, 80, 90)
        g.fillRect(50, 150, 140, 170)
        g.dispose()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        ImageIO.write(image, "png", file)
        return file
    }

    private fun click(view: View) {
        lastClickTime = 0
        view.performClick()
    }

    /** Every view of [type] under [root], laying out each list first (as texts() does). */
    private fun <T : View> all(root: View, type: Class<T>, found: MutableList<T> = mutableListOf()): List<T> {
        if (type.isInstance(root)) found += type.cast(root)
        if (root is RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) all(root.getChildAt(i), type, found)
        return found
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo's pixels go through the app's own bitmaps to the backend
    fun cartoonFromAPickedPhotoIsDrawnByTheBackendAndSaved() {
        val backend = startBackend()
        val main = mainScreen()
        // the home's second banner leads to the cartoons
        click(main.findViewById(R.id.tab_home))
        tapBanner(main, 1)
        val cartoon = Robolectric.buildActivity(CartoonActivity::class.java, started(main, CartoonActivity::class.java)).setup().get()
        click(cartoon.findViewById(R.id.selectPhoto))
        val pick = shadowOf(cartoon).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(cartoon).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo("me.png", Color(60, 90, 160)))))

        val edit = Robolectric.buildActivity(CartoonEditActivity::class.java, started(cartoon, CartoonEditActivity::class.java)).setup().get()
        waitUntil { texts(edit.window.decorView).containsAll(listOf("日漫", "美漫", "素描")) }
        // the first style, shown selected, is drawn once the photo is in; another is drawn on its tap
        waitUntil { CartoonImage.cartoonBitmap != null }
        assertTrue(backend.requests.containsAll(listOf("GET /templates/cartoon", "POST /tokens/oss-upload", "POST /algorithms/cartoon/task")))
        assertEquals("anime", backend.bodies[backend.requests.indexOf("POST /algorithms/cartoon/task")]["style_code"].asString)
        val first = CartoonImage.cutImage
        click(all(edit.window.decorView, TextView::class.java).first { it.text == "美漫" }.parent as View)
        waitUntil { CartoonImage.cartoonBitmap != null && CartoonImage.cutImage != first }
        assertEquals("comic", backend.bodies[backend.requests.lastIndexOf("POST /algorithms/cartoon/task")]["style_code"].asString)
        assertSame(CartoonImage.cartoonBitmap, (edit.findViewById<ImageView>(R.id.img).drawable as BitmapDrawable).bitmap)
        // the backend drew it: three levels a channel, the figure (0, 127, 127) on white, its outline darkened
        val drawn = ImageIO.read(ByteArrayInputStream(backend.uploads[CartoonImage.cutImage]))
        val colours = (0 until drawn.width).flatMap { x -> (0 until drawn.height).map { y -> Color(drawn.getRGB(x, y)) } }.toSet()
        assertTrue(colours.flatMap { listOf(it.red, it.green, it.blue) }.all { it in listOf(0, 127, 254, 25, 50) })
        assertTrue(colours.containsAll(listOf(Color(254, 254, 254), Color(0, 127, 127), Color(0, 25, 25))))

        click(edit.findViewById(R.id.btnSave))
        val save = Robolectric.buildActivity(CartoonSaveActivity::class.java, started(edit, CartoonSaveActivity::class.java)).setup().get()
        val saved = ByteArrayOutputStream()
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Gallery())
        shadowOf(save.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        click(save.findViewById(R.id.btnSave))
        // the order answers the cartoon's URL, which the save screen fetches for the album
        waitUntil { save.findViewById<TextView>(R.id.btnSave).text == save.getString(R.string.cartoon_saved) }
        assertEquals(CartoonImage.cutImage, backend.bodies[backend.requests.indexOf("POST /order/extra/cartoon")]["cut_image"].asString)
        assertEquals("GET /uploads/" + CartoonImage.cutImage, backend.requests.last())
        val album = ImageIO.read(ByteArrayInputStream(saved.toByteArray()))
        assertEquals(drawn.width to drawn.height, album.width to album.height)
        assertEquals(save.getString(R.string.cartoon_saved), ShadowToast.getTextOfLatestToast())
    }

    /** Opens the mine tab's batch entry and answers the album with [files]; the select screen's result goes back. */
    private fun pickForBatch(main: MainActivity, files: List<File>): Intent {
        click(main.findViewById(R.id.tab_mine))
        waitUntil { main.findViewById<View>(R.id.batch)?.isShown == true }
        click(main.findViewById(R.id.batch))
        val select = shadowOf(main).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(ImageSelectActivity::class.java, select.intent).setup().get()
        val album = shadowOf(selector).nextStartedActivityForResult
        assertTrue(album.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val clip = ClipData.newRawUri("photos", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(selector).receiveResult(album.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertTrue(selector.isFinishing)
        shadowOf(main).receiveResult(select.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        return started(main, BatchMultiProcessActivity::class.java)
    }

    /** The state line of each row, in order (hidden once a row shows its result). */
    private fun states(batch: Activity) =
        all(batch.window.decorView, TextView::class.java).filter { it.id == R.id.state }.map { it.text.toString() }

    @Test
    fun aBatchOfThreePhotosShowsThreeResultsAndBecomesOneOrder() {
        val backend = startBackend()
        val main = mainScreen()
        val files = listOf(Color(60, 90, 160), Color(150, 40, 40), Color(30, 30, 30)).mapIndexed { i, c -> photo("p$i.png", c) }
        val batch = Robolectric.buildActivity(BatchMultiProcessActivity::class.java, pickForBatch(main, files)).setup().get()

        val detail = started(batch, OrderBatchDetailActivity::class.java)
        assertEquals(List(3) { batch.getString(R.string.batch_done) }, states(batch))
        assertEquals(listOf(100, 100, 100), all(batch.window.decorView, MyProgressView::class.java).map { it.progress })
        // each row shows its result, no longer covered
        assertTrue(all(batch.window.decorView, View::class.java).filter { it.id == R.id.cover }.all { it.visibility == View.GONE })
        assertEquals(3, backend.requests.count { it == "POST /algorithms/cut/task" })
        assertEquals(3, backend.requests.count { it == "POST /algorithms/bg/task" })
        // the results have the spec's size and its first backdrop (white) where the background was
        val keys = backend.bodies[backend.requests.indexOf("POST /orders/batch")]["keys"].asJsonArray.map { it.asString }
        assertEquals(3, keys.size)
        // the red figure's result: the batch finishes in any order, and the dark figure's scaled edge passes through grey
        val result = keys.map { ImageIO.read(ByteArrayInputStream(backend.uploads[it])) }
            .first { Color(it.getRGB(it.width / 2, 400)).let { c -> c.red > 120 && c.blue < 80 } }
        assertEquals(295 to 413, result.width to result.height)
        assertTrue(Color(result.getRGB(5, 5)).red > 240)
        // beside the shoulders, which reach the lower edge, no grey of the wall is left
        assertTrue((0 until result.width).none { Color(result.getRGB(it, 400)).let { c -> Math.abs(c.red - 225) < 10 && Math.abs(c.blue - 230) < 10 } })

        val order = detail.getParcelableExtra<Order>("ORDER")!!
        val screen = Robolectric.buildActivity(OrderBatchDetailActivity::class.java, detail).setup().get()
        assertTrue(texts(screen.window.decorView).any { it.contains(order.orderNo!!) })
        assertFalse(order.isPaid)

        // Unpaid, the detail offers the payment; paid, opened as the orders tab's "save" opens it, it saves the three
        // photos into the order's folder and offers them to send.
        click(screen.findViewById(R.id.right))
        assertEquals(order.orderId, started(screen, PayBillActivity::class.java).getIntExtra("order_id", 0))
        val net = App.instance.appComponent.networkService
        backend.orders.markPaid(order.orderId)
        net.payAndCheck(order.orderId, PayCheck("alipay")).map(ResponseBodyMapper()).blockingFirst()
        deviceGallery()
        val paid = Robolectric.buildActivity(OrderBatchDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrderBatchDetailActivity::class.java)
            .putExtra("ORDER", net.getOrder(order.orderId).map(ResponseBodyMapper()).blockingFirst().order as Parcelable).putExtra("show dialog save", true)).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存成功" }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(paid.findViewById(R.id.send_standard))
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送失败" }
        assertEquals(listOf("1.jpg", "2.jpg", "3.jpg"), paid.imageUris.map { it.lastPathSegment })
        // The e-mail is confirmed with 确定, not the dialog's 删除.
        click(paid.findViewById(R.id.send_email))
        assertEquals(paid.getString(R.string.confirm), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.delete).text.toString())
    }

    @Test
    fun moreThanNinePhotosAreCutToNine() {
        val backend = startBackend()
        val main = mainScreen()
        val files = (0 until 10).map { photo("n$it.png", Color(20 * it, 60, 120)) }
        val intent = pickForBatch(main, files)
        assertEquals(files.take(9).map { it.path }, intent.getStringArrayListExtra("imgspath"))
        // When the backend gives the batch no upload slots, the user is told and the screen closes.
        backend.failing = true
        val batch = Robolectric.buildActivity(BatchMultiProcessActivity::class.java, intent).setup().get()
        waitUntil { batch.isFinishing }
        assertEquals("server error", ShadowToast.getTextOfLatestToast().toString().trim())
    }

    @Test
    fun aPhotoTheBackendCannotReadFailsItsRowAndNoOrderIsMade() {
        val backend = startBackend()
        val main = mainScreen()
        val text = File(RuntimeEnvironment.getApplication().cacheDir, "notes.png").apply { writeText("no picture") }
        val batch = Robolectric.buildActivity(BatchMultiProcessActivity::class.java,
            pickForBatch(main, listOf(photo("ok.png", Color(60, 90, 160)), text))).setup().get()

        waitUntil { states(batch) == listOf(batch.getString(R.string.batch_done), batch.getString(R.string.batch_failed)) }
        assertFalse(backend.requests.contains("POST /orders/batch"))
        assertFalse(batch.isFinishing)
    }
}
