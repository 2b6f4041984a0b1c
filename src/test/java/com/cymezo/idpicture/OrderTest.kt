/*
 * Runs the life of an ordered photo end to end under Robolectric. Saving an edited photo posts a
 * storage order, the pay screen pays it, and the order detail screens save, zip and send the paid
 * photos; the orders tab lists, cancels, deletes, emails and expires orders. Gallery is a
 * ContentProvider that writes each inserted media item to a real file under public storage.
 * deviceGallery registers it for MediaStore, so saved photos can be read back from disk. All tests
 * share a local backend whose recorded requests, bodies, uploads, balance and order records are
 * asserted on, and whose failing flag forces error answers.
 */
package com.cymezo.idpicture

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.cymezo.idpicture.bean.ReplyInfo
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.PayCheck
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.order.LotteryActivity
import com.cymezo.idpicture.ui.activity.orderemail.OrderEmailAdapter
import com.cymezo.idpicture.ui.activity.order.OrderDetailActivity
import com.cymezo.idpicture.ui.activity.pay.PayBillActivity
import com.cymezo.idpicture.ui.activity.preview.SavePhotoActivity
import com.cymezo.idpicture.ui.activity.preview.TuringComparePreviewActivity
import com.cymezo.idpicture.ui.dialog.ImageExpiredDialog
import com.cymezo.idpicture.ui.dialog.SaveOptionDialog
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.view.game.FlipView
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.order.OrderTuringDetailActivity
import com.cymezo.idpicture.ui.activity.order.OrderBatchDetailActivity
import com.cymezo.idpicture.bean.order.BatchOrderRequest
import com.cymezo.idpicture.bean.order.TuringQuest1
import com.cymezo.idpicture.bean.photo.ChangeBackgroundRequest
import java.io.File
import java.util.zip.ZipFile
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The device's media store: what the app saves into the gallery is written to the file its relative
 * path and name give, as on a phone; a test may take item 1 into a stream of its own instead.
 */
class Gallery : ContentProvider() {
    /**
     * Inserted files in insertion order. An item's id is its index plus one, so the first insert
     * gets id 1.
     */
    private val files = mutableListOf<File>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // values must be non-null and carry RELATIVE_PATH and DISPLAY_NAME. The file is the public
        // directory for that relative path plus the display name.
        files += File(Environment.getExternalStoragePublicDirectory(values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
            values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // The returned URI ends with the new list size: the second insert returns the given URI
        // with /2 appended.
        return ContentUris.withAppendedId(uri, files.size.toLong())
    }
    /**
     * Maps an id back to its file, so id 1 gives files[0]. An id that was never inserted throws
     * IndexOutOfBoundsException. The mode string goes through ParcelFileDescriptor.parseMode, so
     * "w" and "rw" open the file for writing.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = files[ContentUris.parseId(uri).toInt() - 1]
        .let { it.parentFile!!.mkdirs(); ParcelFileDescriptor.open(it, ParcelFileDescriptor.parseMode(mode)) }
    /**
     * Queries return no cursor and type lookups return null. delete and update report that no row
     * changed.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** The phone's gallery and storage: the media store above, its folders under the storage that file providers share. */
fun deviceGallery() {
    // Installs Gallery under the media store authority, so the app's gallery inserts land in
    // Gallery's files.
    Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
    // External storage is pointed at the directory that public storage resolves to with no type.
    // Folders the app builds under external storage and the files Gallery writes then end up in
    // one tree.
    ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
}

/**
 * The electronic photo after the edit screen: the save screen's watermarked preview, the order,
 * the pay screen and its pay ways, and the saving of a paid order's photos; then the orders tab:
 * the list, cancel, delete, the detail's email, the storage expiry and the lottery.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The PayPal SDK's card.io classes come without stack map frames; instrumented, they get them and load.
@Config(instrumentedPackages = ["io.card"])
class OrderTest {

    /**
     * Runs before every test, storing privacy consent before any screen is built.
     */
    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    /**
     * Clicks the given button of the newest dialog. That dialog must be an AppCompat AlertDialog,
     * or the cast throws.
     */
    private fun lastDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
        waitUntil { true }
    }

    /** The save screen as the edit screen opens it for the spec's blue backdrop, once it shows the basic price. */
    private fun openSaveScreen(): SavePhotoActivity {
        // Extras as the edit screen passes them: backdrop id 1, which the tests treat as the
        // spec's blue backdrop, basecolor 0 and type 1.
        val save = Robolectric.buildActivity(SavePhotoActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SavePhotoActivity::class.java)
            .putExtra("backdrop id", 1).putExtra("basecolor", 0).putExtra("type", 1)).setup().get()
        // Waiting for the price on the pay button means the price has loaded before any test taps
        // the button.
        waitUntil { save.findViewById<TextView>(R.id.pay).text == "支付¥9.90保存电子照" }
        return save
    }

    @Test
    fun savingTheElectronicPhotoOrdersPaysWithTheBalanceAndSavesTheCleanPhoto() {
        val backend = startBackend()
        val spec = editedPhoto()
        val save = openSaveScreen()
        val pay = save.findViewById<TextView>(R.id.pay)

        // The preview is the photo on the chosen blue backdrop, with the preview mark on it.
        val shown = (save.findViewById<ImageView>(R.id.singlePreview).drawable as BitmapDrawable).bitmap
        // The same backdrop and spec rendered with no mark (null) give the reference. Its pixel
        // (2,2) is plain backdrop, so it equals backdrop 1's start colour.
        val clean = NewImages.renderFigurePreview(spec.backdrops[1], spec, null)
        assertEquals(spec.backdrops[1].startColor, clean.getPixel(2, 2))
        // corner counts the pixels in the bottom-right 60×60 block that differ from the clean
        // render. More than 20 of those 3600 must differ for the mark to count as drawn.
        val corner = { b: Bitmap -> (b.width - 60 until b.width).sumOf { x -> (b.height - 60 until b.height).count { y -> b.getPixel(x, y) != clean.getPixel(x, y) } } }
        assertTrue(corner(shown) > 20)

        // Without the terms agreed nothing is ordered.
        pay.performClick()
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        assertFalse(backend.requests.contains("POST /orders/storage"))
        save.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        pay.performClick()
        // A started activity appearing means the storage order has been posted and the pay screen
        // launched, so the posted body can be read.
        waitUntil { shadowOf(save).peekNextStartedActivity() != null }
        val posted = backend.bodies[backend.requests.indexOf("POST /orders/storage")]
        assertEquals(1, posted.get("spec_id").asInt)
        // begin_color of the first posted backdrop matches the preview's backdrop colour, which
        // ties the order to what was shown.
        assertEquals(spec.backdrops[1].startColor, posted.getAsJsonArray("backdrops")[0].asJsonObject.get("begin_color").asInt)

        // The pay screen shows the backend's price; Alipay finds no app and leaves the order unpaid.
        backend.setBalance(2000)
        val payIntent = shadowOf(save).nextStartedActivity
        val bill = Robolectric.buildActivity(PayBillActivity::class.java, payIntent).setup().get()
        waitUntil { bill.findViewById<TextView>(R.id.price).text == "9.90" && bill.findViewById<View>(R.id.balanceView).visibility == View.VISIBLE }
        val orderId = payIntent.getIntExtra("order_id", 0)
        // The unpaid order's upload, stored under order-<id>.png, is decoded now to compare its
        // grey pixels with the paid photo at the end.
        val unpaidPhoto = backend.uploads["order-$orderId.png"]!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Tapping pay with the default way finds no Alipay app. It shows pay_fail and leaves
        // is_paid false on the backend.
        bill.findViewById<View>(R.id.pay).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == bill.getString(R.string.pay_fail) }
        assertFalse(backend.orders.order(orderId)!!.get("is_paid").asBoolean)

        // The balance pays; back from the pay screen the order's photos are saved, without the mark.
        val photo = savedPhotos(payFromBalance(bill)).single()
        // 2000 minus the 990 price leaves 1010.
        assertEquals(1010, backend.balance())
        assertEquals(spec.widthPx, photo.width)
        // The paid photo must have fewer than a fiftieth of the unpaid photo's grey pixels: if the
        // unpaid one has 2000, the paid one must have under 40.
        assertTrue(greyPixels(photo) * 50 < greyPixels(unpaidPhoto))
    }

    @Test
    fun theIdCardIsEditedAtItsSizeAndComparedAtItsOwnPrice() {
        startBackend()
        // currentBitmap is static state. Clearing it keeps a bitmap left by an earlier test out of
        // this editor.
        NewImages.currentBitmap = null
        // chooseSource is given the spec name as well as the album source and a 600×800 portrait.
        val edit = openEditor(chooseSource(R.id.txt_album, portrait(600, 800), "身份证"))
        // The size line agrees with the 358×441 px photo.
        assertEquals(listOf("358 px", "441 px"), listOf(R.id.xSize, R.id.ySize).map { edit.findViewById<com.cymezo.idpicture.view.NumberView>(it).text })
        click(edit.findViewById(R.id.next))
        val compare = Robolectric.buildActivity(TuringComparePreviewActivity::class.java, started(edit, TuringComparePreviewActivity::class.java)).setup().get()
        // The compare screen prices this spec's basic photo at 12.90, not the 9.90 seen for the
        // spec in the other tests.
        waitUntil { compare.findViewById<TextView>(R.id.baseprice).text.toString() == "¥12.90" }
    }

    @Test
    fun aNewUserWalksFromTheHomeTabToThePayScreen() {
        val backend = startBackend()
        NewImages.currentBitmap = null
        val main = chooseSource(R.id.txt_album, portrait(600, 800))
        val edit = openEditor(main)
        // Taps the row at index 2 of the editor's colour list, the red backdrop.
        click(row(edit, R.id.colorList, 2).findViewById(R.id.item))
        // The chosen backdrop's start colour, read from the current spec, is kept for the pixel
        // checks further on.
        val red = App.instance.currentSpec!!.backdrops[2].startColor
        click(edit.findViewById(R.id.next))
        val preview = Robolectric.buildActivity(TuringComparePreviewActivity::class.java, started(edit, TuringComparePreviewActivity::class.java)).setup().get()
        // The container becomes visible once the preview's images are ready.
        waitUntil { preview.findViewById<View>(R.id.container).visibility == View.VISIBLE }
        // The preview shows the cut-out photo on the backdrop chosen in the editor (red).
        val base = (preview.findViewById<ImageView>(R.id.baseImg).drawable as BitmapDrawable).bitmap
        // Pixel (1,1) lies on the backdrop and must be exactly red.
        assertEquals(red, base.getPixel(1, 1))
        // The centre must be opaque and not red: there the cut-out person covers the backdrop.
        assertTrue(Color.alpha(base.getPixel(base.width / 2, base.height / 2)) == 255 && base.getPixel(base.width / 2, base.height / 2) != red)
        // The basic photo shows the price the pay screen will ask.
        waitUntil { preview.findViewById<TextView>(R.id.baseprice).text == "¥9.90" }
        screenshot(preview.window.decorView, "order-walk-preview")
        click(preview.findViewById(R.id.linSave))
        val save = Robolectric.buildActivity(SavePhotoActivity::class.java, started(preview, SavePhotoActivity::class.java)).setup().get()
        val pay = save.findViewById<TextView>(R.id.pay)
        waitUntil { pay.text == "支付¥9.90保存电子照" }
        // Unpaid, the photo shown carries the preview mark.
        val shown = (save.findViewById<ImageView>(R.id.singlePreview).drawable as BitmapDrawable).bitmap
        val clean = NewImages.renderFigurePreview(App.instance.currentSpec!!.backdrops[2], App.instance.currentSpec!!, null)
        // Differences are counted over the bottom 60 rows across the full width, against a clean
        // render on the red backdrop. More than 20 differing pixels shows the mark.
        assertTrue((0 until shown.width).sumOf { x -> (shown.height - 60 until shown.height).count { y -> shown.getPixel(x, y) != clean.getPixel(x, y) } } > 20)
        screenshot(save.window.decorView, "order-walk-save")
        save.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        click(pay)
        val payIntent = started(save, PayBillActivity::class.java)
        val posted = backend.bodies[backend.requests.indexOf("POST /orders/storage")]
        // The posted spec_id must be the spec chosen earlier in this walk, read from
        // App.instance.currentSpec.
        assertEquals(App.instance.currentSpec!!.id, posted.get("spec_id").asInt)
        // A balance of 990 equals the 9.90 price, enough for the balance to pay it.
        backend.setBalance(990)
        val bill = Robolectric.buildActivity(PayBillActivity::class.java, payIntent).setup().get()
        waitUntil { bill.findViewById<TextView>(R.id.price).text == "9.90" && bill.findViewById<View>(R.id.balanceView).visibility == View.VISIBLE }
        screenshot(bill.window.decorView, "order-walk-pay")
        // Paid, the saved photo is the person cut out on red, not the picture on its blue wall.
        val photo = savedPhotos(payFromBalance(bill)).single()
        // reddish adds the gap in red to the full green and blue and needs the total under 8. For
        // example, gaps of 3, 2 and 2 give 7 and pass.
        val reddish = { p: Int -> Math.abs(Color.red(p) - Color.red(red)) + Color.green(p) + Color.blue(p) < 8 }
        // The corner and the middle of the left edge must be red backdrop. The centre, the person,
        // must not be.
        assertTrue(reddish(photo.getPixel(2, 2)) && reddish(photo.getPixel(2, photo.height / 2)) && !reddish(photo.getPixel(photo.width / 2, photo.height / 2)))
    }

    /** Pays the order of [bill] from the balance and leaves as the thanks dialog offers: the order detail's intent. */
    private fun payFromBalance(bill: PayBillActivity): Intent {
        // Chooses the balance as the pay way before paying.
        bill.findViewById<View>(R.id.balanceView).performClick()
        bill.findViewById<View>(R.id.pay).performClick()
        // Confirms the balance payment in its dialog.
        lastDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Waits for the thanks dialog, which comes up once the payment has been answered.
        waitUntil { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        // The thanks dialog's negative button leaves for the order detail, whose intent is
        // returned.
        lastDialogButton(DialogInterface.BUTTON_NEGATIVE)
        return started(bill, OrderDetailActivity::class.java)
    }

    /** The photos that the order detail of [detailIntent] saves into the order's standard folder of the gallery. */
    private fun savedPhotos(detailIntent: Intent): List<Bitmap> {
        // The gallery is installed before the detail is built, because the detail saves as it
        // opens and the test then waits for the saved toast.
        deviceGallery()
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, detailIntent).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存成功" }
        // Saving asked for no storage permission, which this Android version does not use.
        assertNull(shadowOf(detail).nextStartedActivity)
        // The folder is found by the order_no in the backend's order record. Files are sorted by
        // name, so 1.jpg comes first.
        return standardFolder(backend().orders.order(detailIntent.getIntExtra("order_id", 0))!!.get("order_no").asString)
            .listFiles()!!.sorted().map { BitmapFactory.decodeFile(it.path) }
    }

    private fun backend() = BackendServer.shared()

    /**
     * Standard photos go to ROOT_DIR/<orderNo>/标准. The sibling folder 高清 holds the lossless
     * copies.
     */
    private fun standardFolder(orderNo: String) = File(File(AppPaths.ROOT_DIR, orderNo), "标准")

    @Test
    fun anUnpaidDraftContinuesIntoTheEditorWithItsPhoto() {
        val backend = startBackend()
        // An unpaid order is listed under the drafts tab.
        val draft = placeOrder(backend, editedPhoto(), paid = false)
        val main = mainScreen()
        click(main.findViewById(R.id.tab_drafts))
        // The drafts list lives in the fragment tagged tab1.
        val list = main.supportFragmentManager.findFragmentByTag("tab1")!!.requireView().findViewById<RecyclerView>(R.id.orderlist)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 && list.visibility == View.VISIBLE }
        // The list is measured and laid out at 1080×1920 by hand, so its rows exist as children
        // that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        click(list.getChildAt(0).findViewById(R.id.item))
        // txt_edit in the row's dialog starts the re-edit.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_edit))
        // The draft is made again at a size the user gives, from the photo the order keeps.
        val size = ShadowDialog.getLatestDialog()
        // The width and height are typed in pixels, and the editor's photo must come out at
        // exactly this size.
        size.findViewById<EditText>(R.id.editWidth).setText("295")
        size.findViewById<EditText>(R.id.editHeight).setText("413")
        click(size.findViewById(R.id.confirm))
        // A confirming dialog follows the size dialog, and its positive button opens the editor.
        lastDialogButton(DialogInterface.BUTTON_POSITIVE)
        val edit = started(main, PictureEditActivity::class.java)
        // REORDER carries the draft's order id into the editor.
        assertEquals(draft.orderId, edit.getIntExtra("REORDER", 0))
        // The photo is fetched from the backend by the part of the order's origin URL after
        // /uploads/.
        assertTrue(backend.requests.contains("GET /uploads/" + draft.photoInfo!!._photo_origin!!.substringAfter("/uploads/")))
        val editor = Robolectric.buildActivity(PictureEditActivity::class.java, edit).setup().get()
        val photo = (editor.findViewById<ImageView>(R.id.photoView).drawable as BitmapDrawable).bitmap
        // The editor's bitmap has the size typed in, 295×413.
        assertEquals(295 to 413, photo.width to photo.height)
    }

    @Test
    fun everyBaseColourPaidForIsDeliveredAndSavedWithItsZip() {
        val backend = startBackend()
        val spec = editedPhoto()
        val save = openSaveScreen()
        val pay = save.findViewById<TextView>(R.id.pay)
        // Checking imgBaseCheck adds the spec's other base colours, and the total becomes 19.80,
        // twice 9.90.
        click(save.findViewById(R.id.imgBaseCheck))
        assertEquals("支付¥19.80保存电子照", pay.text.toString())
        save.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        click(pay)
        // 1980 is exactly the new total.
        backend.setBalance(1980)
        val bill = Robolectric.buildActivity(PayBillActivity::class.java, started(save, PayBillActivity::class.java)).setup().get()
        waitUntil { bill.findViewById<View>(R.id.balanceView).visibility == View.VISIBLE }
        // Paid, a photo on each of the three colours is saved, the lossless ones (高清) in their colours exactly.
        val orderNo = backend.orders.order(bill.intent.getIntExtra("order_id", 0))!!.get("order_no").asString
        val detailIntent = payFromBalance(bill)
        // A detail whose order cannot be fetched says so, and stays open.
        backend.failing = true
        val failed = Robolectric.buildActivity(OrderDetailActivity::class.java, detailIntent).setup().get()
        waitUntil { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(failed.getString(R.string.cannot_get_order_info)) }
        // Reset, so savedPhotos can open the same detail intent and save.
        backend.failing = false
        // Three photos are saved, one per colour paid for.
        assertEquals(3, savedPhotos(detailIntent).size)
        val high = File(standardFolder(orderNo).parentFile, "高清").listFiles()!!.sorted().map { BitmapFactory.decodeFile(it.path) }
        // Pixel (2,2) of each lossless photo equals its backdrop's start colour exactly, in the
        // spec's order.
        assertEquals(spec.backdrops.map { it.startColor }, high.map { it.getPixel(2, 2) })
        assertTrue(high.all { greyPixels(it) < 50 })
        // The standard zip in filesDir, named <orderNo>标准.zip, holds 1.jpg to 3.jpg in that order.
        ZipFile(File(bill.filesDir, orderNo + "标准.zip")).use { zip -> assertEquals(listOf("1.jpg", "2.jpg", "3.jpg"), zip.entries().toList().map { it.name }) }
    }

    @Test
    fun aRetouchOrderOpenedByItsNumberIsPaidThenSavedAndSentAsAZip() {
        val backend = startBackend()
        val net = App.instance.appComponent.networkService
        // The retouched photo is placed in the backend's uploads under the key that the order
        // request names.
        backend.uploads["retouched.png"] = portrait(295, 413).readBytes()
        val order = net.getTuringOrder1(TuringQuest1(listOf("retouched.png"), 1)).map(ResponseBodyMapper()).blockingFirst().order
        // As the compare screen opens it: by its number, to show and save the photos.
        val open = { Robolectric.buildActivity(OrderTuringDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrderTuringDetailActivity::class.java)
            .putExtra("order_id", order.orderId).putExtra("show dialog", true).putExtra("show dialog save", true).putExtra("show dialog cartoon", true)).setup().get() }
        val unpaid = open()
        waitUntil { unpaid.findViewById<TextView>(R.id.right).text == unpaid.getString(R.string.order_list_pay_now) }
        // tap waits out the click throttle before tapping.
        tap(unpaid.findViewById(R.id.right))
        assertEquals(order.orderId, started(unpaid, PayBillActivity::class.java).getIntExtra("order_id", 0))

        // markPaid records the payment on the backend. payAndCheck then has the backend confirm
        // it; for an unmarked order the same call returns 400, as the last test shows.
        backend.orders.markPaid(order.orderId)
        net.payAndCheck(order.orderId, PayCheck("alipay")).map(ResponseBodyMapper()).blockingFirst()
        deviceGallery()
        val detail = open()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存成功" }
        assertEquals("订单号：" + order.orderNo, detail.findViewById<TextView>(R.id.order_no).text.toString())
        // Fewer than 50 grey pixels means the saved retouch photo carries no mark.
        assertTrue(greyPixels(BitmapFactory.decodeFile(File(standardFolder(order.orderNo!!), "1.jpg").path)) < 50)
        // checkActivities(true) makes starting an activity that nothing can handle throw. The send
        // attempt therefore ends in the failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        tap(detail.findViewById(R.id.send_standard))
        lastDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast())
        // The standard zip is still written, holding the single 1.jpg.
        ZipFile(File(detail.filesDir, order.orderNo + "标准.zip")).use { zip -> assertEquals(listOf("1.jpg"), zip.entries().toList().map { it.name }) }
    }

    /** A throttled click: the app takes one click per half second. */
    private fun tap(view: View) {
        // The real sleep and the 600 ms of looper time both pass the half-second throttle,
        // whichever clock it reads.
        Thread.sleep(550)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        view.performClick()
        // Another 100 ms of looper time runs the work the click posted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    private fun ordersTab(): Pair<MainActivity, RecyclerView> {
        val main = mainScreen()
        main.findViewById<TextView>(R.id.tab_orders).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("tab2")?.isVisible == true }
        // Returns the main screen with the orders list held by the fragment tagged tab2.
        return main to main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView().findViewById(R.id.list)
    }

    /** The laid-out row of the order numbered [orderNo]. */
    private fun row(list: RecyclerView, orderNo: String): View {
        // The list is laid out by hand so its rows exist. Only rows inside 1920 px are found, and
        // first throws when no row holds the number.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.order_no)?.text?.contains(orderNo) == true }
    }

    @Test
    fun theOrdersTabListsCancelsOpensAndEmailsOrders() {
        val backend = startBackend()
        val spec = editedPhoto()
        val unpaid = placeOrder(backend, spec, paid = false)
        val paid = placeOrder(backend, spec, paid = true)
        val (main, list) = ordersTab()
        waitUntil { texts(list).containsAll(listOf("订单号：" + unpaid.orderNo, "待支付", "订单号：" + paid.orderNo, "已完成")) }

        // Cancelling the unpaid order takes it off the list.
        tap(row(list, unpaid.orderNo!!).findViewById(R.id.order_cancel))
        lastDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitUntil { !texts(list).contains("待支付") && texts(list).contains("订单号：" + paid.orderNo) }
        // The backend records the status cancelled rather than dropping the order.
        assertEquals("cancelled", backend.orders.order(unpaid.orderId)!!.get("status").asString)

        // The paid order opens; its save options send the photos to the address typed.
        tap(row(list, paid.orderNo!!))
        // Started intents are taken in turn until one is for OrderDetailActivity. If the queue
        // runs dry first, the sequence ends at null and first throws.
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component!!.className == OrderDetailActivity::class.java.name }
        assertEquals(paid.orderId, opened.getParcelableExtra<Order>("ORDER")!!.orderId)
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, opened).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.right).text == "保存电子照" }
        tap(detail.findViewById(R.id.right))
        val dialog = ShadowDialog.getLatestDialog() as SaveOptionDialog
        tap(dialog.findViewById(R.id.sendEmail))
        // An address without an at sign is rejected with a toast, and no email request is sent.
        dialog.findViewById<EditText>(R.id.email).setText("user-at-example.com")
        tap(dialog.findViewById(R.id.button))
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.email).setText("user@example.com")
        tap(dialog.findViewById(R.id.button))
        waitUntil { ShadowToast.getTextOfLatestToast() == "已发送" }
        // The backend holds exactly one email request: the corrected address, for the paid order.
        assertEquals(listOf("user@example.com"), backend.orders.emails().map { it.get("email").asString })
        assertEquals(paid.orderId, backend.orders.emails()[0].get("order_id").asInt)
    }

    @Test
    fun anExpandedEmailShowsOnlyItsOwnReplies() {
        // A row that showed one email's replies is bound again to another email whose replies have not come yet.
        val app = RuntimeEnvironment.getApplication()
        val adapter = OrderEmailAdapter(app)
        // Both emails are expanded, but only email 1 receives reply info.
        adapter.emailList = listOf(com.cymezo.idpicture.bean.Result(1, expanded = true), com.cymezo.idpicture.bean.Result(2, expanded = true))
        adapter.putEmailInfo(1, ReplyInfo("2026-12-01", "证件照", listOf(ReplyInfo.Record("2026-12-02", "收到"))))
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        val rows = holder.itemView.findViewById<ViewGroup>(R.id.emailInfo)
        // Binding position 0 fills emailInfo with two rows from email 1's info.
        adapter.onBindViewHolder(holder, 0)
        assertEquals(2, rows.childCount)
        // An expanded row shows arrow_outline_down.
        assertEquals(R.drawable.arrow_outline_down, shadowOf(holder.itemView.findViewById<ImageView>(R.id.arrow).drawable).createdFromResId)
        // Rebinding the same holder to position 1 must clear email 1's rows, leaving 0 children,
        // because email 2 has no replies yet.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(0, rows.childCount)
    }

    @Test
    fun retouchAndBatchOrdersAreListedAndOpenTheirOwnDetailScreens() {
        val backend = startBackend()
        val net = App.instance.appComponent.networkService
        // A retouch order of spec 1, and a batch order of one photo given a backdrop, as the preview and batch screens make them.
        val retouch = net.getTuringOrder1(TuringQuest1(listOf("k"), 1)).map(ResponseBodyMapper()).blockingFirst().order
        backend.uploads["batch/p.png"] = portrait(295, 413).readBytes()
        // changeBackground starts a backdrop task on the uploaded photo. getChangeBitmap on the
        // task's url returns the result's cutImage key, which the batch order then lists.
        val task = net.changeBackground(ChangeBackgroundRequest("batch/p.png", null)).map(ResponseBodyMapper()).blockingFirst()
        val key = net.getChangeBitmap(task.url).map(ResponseBodyMapper()).blockingFirst().result!!.cutImage!!
        val batch = net.BatchOrder(BatchOrderRequest(1, listOf(key))).map(ResponseBodyMapper()).blockingFirst().order
        val (main, list) = ordersTab()
        waitUntil { texts(list).containsAll(listOf("订单号：" + retouch.orderNo, "订单号：" + batch.orderNo)) }
        // Each kind of order must show the name, the unpaid status and its own price, 9.90 for the
        // retouch and 2.00 for the one-photo batch, and must open its own detail class.
        for ((order, screen, price) in listOf(Triple(retouch, OrderTuringDetailActivity::class.java, "¥9.90"), Triple(batch, OrderBatchDetailActivity::class.java, "¥2.00"))) {
            val row = row(list, order.orderNo!!)
            assertEquals(listOf("一寸", "待支付", price), listOf(R.id.order_name, R.id.order_status, R.id.order_price).map { row.findViewById<TextView>(it).text.toString() })
            tap(row)
            val opened = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, opened.component!!.className)
            val detail = Robolectric.buildActivity(screen, opened).setup().get()
            assertEquals("订单号：" + order.orderNo, detail.findViewById<TextView>(R.id.order_no).text.toString())
        }
    }

    @Test
    fun anOrderPastItsStorageDaysShowsTheExpiryDialog() {
        val backend = startBackend()
        val order = placeOrder(backend, editedPhoto(), paid = true)
        // age moves the order 8 days back, past its storage days.
        backend.orders.age(order.orderId, 8)
        val (main, list) = ordersTab()
        waitUntil { texts(list).contains("订单号：" + order.orderNo) }
        tap(row(list, order.orderNo!!))
        val dialog = ShadowDialog.getLatestDialog()
        // The tap shows ImageExpiredDialog in place of the detail screen.
        assertTrue(dialog is ImageExpiredDialog && dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).contains(main.getString(R.string.order_photo)))
        // No activity is started for the expired order.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun anUnpaidOrderSavesNothingAndAPaidOneCanBeDeleted() {
        val backend = startBackend()
        val spec = editedPhoto()
        val unpaid = placeOrder(backend, spec, paid = false)
        val paid = placeOrder(backend, spec, paid = true)
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)

        // Opens a detail by order id, with show dialog set.
        val open = { order: Order -> Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java)
            .putExtra("order_id", order.orderId).putExtra("show dialog", true) }
        val unpaidDetail = Robolectric.buildActivity(OrderDetailActivity::class.java, open(unpaid)).setup().get()
        waitUntil { unpaidDetail.findViewById<TextView>(R.id.right).text == unpaidDetail.getString(R.string.order_list_pay_now) }
        // A further second of looper time gives any saving a chance to start. No insert may reach
        // the resolver for the unpaid order.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(resolver.insertStatements.isEmpty())
        assertEquals(unpaidDetail.getString(R.string.cancel_order), unpaidDetail.findViewById<TextView>(R.id.left).text)

        // The paid detail is opened with show dialog turned off.
        val paidDetail = Robolectric.buildActivity(OrderDetailActivity::class.java, open(paid).putExtra("show dialog", false)).setup().get()
        waitUntil { paidDetail.findViewById<TextView>(R.id.left).text == "删除订单" }
        tap(paidDetail.findViewById(R.id.left))
        lastDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Deleting sends DELETE /orders/<id>, and the backend drops the record.
        waitUntil { backend.orders.order(paid.orderId) == null }
        assertTrue(backend.requests.contains("DELETE /orders/${paid.orderId}"))
        // Back from the detail, and from a pay screen with no order, the main screen shows the orders tab.
        assertEquals(2, MainActivity.tabIndex)
        MainActivity.tabIndex = 0
        Robolectric.buildActivity(PayBillActivity::class.java).setup()
        assertEquals(2, MainActivity.tabIndex)
    }

    @Test
    fun aPaidOrderDrawsALotteryCardAndShowsThePrizeTheBackendDrew() {
        val backend = startBackend()
        val order = placeOrder(backend, editedPhoto(), paid = true)
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java)
            .putExtra("order_id", order.orderId)).setup().get()
        val banner = detail.findViewById<ImageView>(R.id.lottery)
        // The banner must be visible and must have loaded its image before it is tapped.
        waitUntil { banner.visibility == View.VISIBLE && banner.drawable != null }
        tap(banner)
        val lottery = Robolectric.buildActivity(LotteryActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val group = lottery.findViewById<android.view.ViewGroup>(R.id.group)
        // Only the FlipView children of group are cards.
        val cards = (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<FlipView>()
        // The cards turn up the prizes of the campaign, turn back and are shuffled.
        waitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); cards.last().findViewById<TextView>(R.id.prizeName).text.isNotEmpty() }
        assertEquals(listOf("谢谢参与", "打印券一张", "现金红包3元"), cards.take(3).map { it.findViewById<TextView>(R.id.prizeName).text.toString() })
        // Five more seconds let the cards turn back and shuffle, leaving every prize name empty.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(cards.all { it.findViewById<TextView>(R.id.prizeName).text.isEmpty() })

        // The fifth card is drawn.
        tap(cards[4])
        // The backend writes prize_name into the order's campaign once the draw is made.
        waitUntil { backend.orders.order(order.orderId)!!.getAsJsonObject("campaign").has("prize_name") }
        // Two seconds let the drawn card turn over before the popup is awaited.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        waitUntil { lottery.findViewById<View>(R.id.popupLayout).visibility == View.VISIBLE }
        val campaign = backend.orders.order(order.orderId)!!.getAsJsonObject("campaign")
        assertEquals(campaign.get("prize_name").asString, cards[4].findViewById<TextView>(R.id.prizeName).text.toString())
        // No chances remain after the draw.
        assertEquals(0, campaign.get("chances").asInt)
        // Nothing won this time: the popup offers one more draw for a share.
        assertFalse(campaign.get("won").asBoolean)
        // A losing draw titles the popup with lottery_share_title.
        assertEquals(lottery.getString(R.string.lottery_share_title), lottery.findViewById<TextView>(R.id.popupTitle).text.toString())
    }

    @Test
    fun payWaysWithoutAPaymentLeaveTheOrderUnpaidAndSaySo() {
        val backend = startBackend()
        val order = placeOrder(backend, editedPhoto(), paid = false)
        // 100 is less than the 990 price, so the balance cannot pay.
        backend.setBalance(100)
        val bill = Robolectric.buildActivity(PayBillActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PayBillActivity::class.java)
            .putExtra("order_id", order.orderId)).setup().get()
        waitUntil { bill.findViewById<View>(R.id.balanceView).visibility == View.VISIBLE }

        // No WeChat app here; the balance is short of the price and offers a top-up instead.
        bill.findViewById<View>(R.id.wechatView).performClick()
        assertEquals(bill.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast())
        bill.findViewById<View>(R.id.balanceView).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("拍照金余额不足"))

        // PayPal's screen comes back cancelled: nothing is checked with the backend.
        bill.findViewById<View>(R.id.paypalView).performClick()
        bill.findViewById<View>(R.id.pay).performClick()
        val paypal = shadowOf(bill).nextStartedActivityForResult
        // PayPal's screen returns RESULT_CANCELED with no data.
        shadowOf(bill).receiveResult(paypal.intent, android.app.Activity.RESULT_CANCELED, null)
        // Pay stays clickable, so another attempt can be made.
        assertTrue(bill.findViewById<View>(R.id.pay).isClickable)
        // No paid-state request and no paypal_verify request were sent.
        assertFalse(backend.requests.any { it.endsWith("/state/paid") || it.endsWith("paypal_verify") })

        // The backend marks paid only a payment that was made.
        val service = App.instance.appComponent.networkService
        // Before markPaid the backend answers 400. The code is read from the raw response rather
        // than through ResponseBodyMapper.
        assertEquals(400, service.payAndCheck(order.orderId, PayCheck("alipay")).blockingFirst().response()!!.code())
        assertFalse(backend.orders.order(order.orderId)!!.get("is_paid").asBoolean)
        backend.orders.markPaid(order.orderId)
        // After markPaid the same check succeeds, and the order reads as paid.
        service.payAndCheck(order.orderId, PayCheck("alipay")).map(ResponseBodyMapper()).blockingFirst()
        assertTrue(backend.orders.order(order.orderId)!!.get("is_paid").asBoolean)
    }
}
