/*
 * Drives the premium retouch flow under Robolectric against the test backend: the photo editor,
 * the retouch editor, the template preview, the compare screen, the coupon picker and the order
 * the backend records. The helpers chain in a fixed order. retouchEditor reaches the retouch
 * editor, compareScreen takes one template through its preview, and order saves the retouched pick
 * and looks up the backend order by the pay screen's order_id. The tests share static state:
 * NewImages, App.instance.currentSpec, and the backend's uploads, requests and orders. Only
 * NewImages is cleared before each test. Other tests redeem coupon codes through the network
 * service and check the backend's compliance messages for synthetic portraits.
 */
package com.cymezo.idpicture

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import com.cymezo.idpicture.bean.BitmapCheckRespon
import com.cymezo.idpicture.bean.CodeRequest
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.activity.discounts.DiscountMainActivity
import com.cymezo.idpicture.ui.activity.discounts.DiscountsActivity
import com.cymezo.idpicture.ui.activity.pay.PayBillActivity
import com.cymezo.idpicture.ui.activity.edit.NewPictureEditActivity
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.edit.TuringEditActivity
import com.cymezo.idpicture.ui.activity.preview.TuringComparePreviewActivity
import com.cymezo.idpicture.ui.activity.preview.TuringPreviewActivity
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Premium retouch with its compare preview and coupons; the compliance check of the photo tools. */
@RunWith(RobolectricTestRunner::class)
class RetouchTest {

    @Before
    fun consented() {
        // The app's screens read this preference as consent to the privacy terms, so without it
        // they would not start in the normal way.
        SharedPreferenceHelper.putString("Privacy", "YES")
        // NewImages holds bitmaps and choices in static fields, so leftovers from an earlier test
        // would leak into the next one without this reset.
        NewImages.clearAll()
    }

    /** A dark figure (head and shoulders) on a plain blue backdrop, as PNG bytes. */
    private fun portrait(width: Int, height: Int, headTop: Int): ByteArray {
        // RGB with no alpha, so every pixel is opaque, like a camera photo.
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = java.awt.Color(0x28, 0x5E, 0xF7)
        g.fillRect(0, 0, width, height)
        g.color = java.awt.Color(0x8A, 0x5A, 0x40)
        // The head is an oval 0.3w from the left, 0.4w wide and 0.4h tall, starting at headTop.
        // For 295×413 with headTop 40 it spans x 88..206 and y 40..205.
        g.fillOval(width * 3 / 10, headTop, width * 2 / 5, height * 2 / 5)
        // The shoulders start where the head oval ends and run a full height down, so the canvas
        // clips them at the bottom edge.
        g.fillRect(width / 5, headTop + height * 2 / 5, width * 3 / 5, height)
        g.dispose()
        // PNG bytes go straight into the backend's uploads map under a key, as if the app had
        // uploaded them.
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /**
     * Parses the backend's JSON for spec 1 with the app's own Gson, so the field mapping matches
     * what the app parses from the network.
     */
    private fun spec(backend: BackendServer): PhotoSpec =
        App.instance.appComponent.gson.fromJson(backend.spec(backend.find("specs", 1)).toString(), PhotoSpec::class.java)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun retouchIsComparedAndOrderedWithACoupon() {
        val backend = startBackend()
        val net = App.instance.appComponent.networkService
        // Redeems the "save5" code for deep_beauty before the screen opens, so the coupon picker
        // later finds exactly one usable coupon worth ¥5.00.
        net.inviteAdd(CodeRequest("save5", "deep_beauty")).map(ResponseBodyMapper()).blockingFirst()
        backend.uploads["origin.png"] = portrait(590, 826, 80)
        // The upload key the cut of the photo flow leaves behind.
        ImageProcess::class.java.getDeclaredField("originimageKey").apply { isAccessible = true }.set(null, "origin.png")
        App.instance.currentSpec = spec(backend)
        // The cut-out the edit screen leaves: the person on a transparent ground.
        NewImages.setOriginBack(android.graphics.Bitmap.createBitmap(295, 413, android.graphics.Bitmap.Config.ARGB_8888).apply {
            android.graphics.Canvas(this).drawOval(80f, 60f, 215f, 400f, android.graphics.Paint().apply { color = android.graphics.Color.rgb(230, 160, 60) })
        })
        // Sets the template that the backend task must carry as beauty_template.
        NewImages.firstbeauty_template = "bright" // picked in the retouch editor
        // The intent the edit screen's "next" builds.
        val intent = Intent(App.instance, TuringComparePreviewActivity::class.java)
            .putExtra("backdrop id", 1).putExtra("basecolor", 0)
        // The controller is kept because useCoupon must deliver the coupon picker's result to this
        // same activity.
        val controller = Robolectric.buildActivity(TuringComparePreviewActivity::class.java, intent).setup()
        val compare = controller.get()
        val retouched = retouchShown(compare)
        val base = (compare.findViewById<ImageView>(R.id.baseImg).drawable as BitmapDrawable).bitmap
        // The lookup relies on bodies sharing indices with requests. If the task was never posted,
        // indexOf gives -1 and the lookup throws.
        val task = backend.bodies[backend.requests.indexOf("POST /algorithms/inch/task")]
        assertEquals("origin.png", task.get("origin_key").asString)
        assertTrue(task.get("do_refine").asBoolean)
        assertEquals("bright", task.get("beauty_template").asString)
        // The base shows the cut-out on the chosen blue; the retouched photo differs from it.
        assertEquals(-14131465, base.getPixel(5, 5))
        // (147, 230) lies inside the oval drawn at 80..215 × 60..400, so the cut-out's own colour
        // shows through unchanged.
        assertEquals(android.graphics.Color.rgb(230, 160, 60), base.getPixel(147, 230))
        assertFalse(base.sameAs(retouched))
        screenshot(compare.window.decorView, "retouch-compare")

        // Each choice shows the price its order is made at: the basic photo's and the retouched one's.
        waitUntil { compare.findViewById<android.widget.TextView>(R.id.turingprice).text == "¥9.90" }
        // Both choices start at 990 cents, shown as ¥9.90.
        assertEquals("¥9.90", compare.findViewById<android.widget.TextView>(R.id.baseprice).text.toString())
        useCoupon(controller)
        // After the coupon is picked, the promo label changes from the available count to the
        // coupon's value.
        assertEquals("-¥5.00", compare.findViewById<android.widget.TextView>(R.id.promoPrice).text.toString())

        saveRetouched(compare)
        // The promo request must reach the backend before the pay screen opens, so the order's
        // price already includes the coupon.
        waitUntil { backend.requests.contains("POST /beauty/promo") }
        waitUntil { shadowOf(compare).peekNextStartedActivity() != null }
        assertEquals(PayBillActivity::class.java.name, shadowOf(compare).nextStartedActivity.component?.className)
        val order = backend.orders.order(1)!!
        // The ¥5.00 coupon takes 500 cents off the 990 original price, leaving a price of 490.
        assertEquals(990 to 990 - 500, order.get("original_price").asInt to order.get("price").asInt)
        // The order's photo is the key that NewImages.turnkey holds after the retouch.
        assertEquals(NewImages.turnkey, order.getAsJsonObject("photo_info").get("_photo_origin").asString)
    }

    @Test
    fun couponCodesAreRedeemedOnceAndUnknownOnesRefused() {
        val backend = startBackend()
        val coupons = Robolectric.buildActivity(DiscountMainActivity::class.java).setup().get()
        fun redeem(code: String) {
            coupons.findViewById<EditText>(R.id.codeInput).setText(code)
            click(coupons.findViewById(R.id.codeSubmit))
        }
        // The code is typed in lower case. The assertion below shows that the screen posts it as
        // "NEW10".
        redeem("new10")
        // The redeemed coupon's value appears in the screen's texts once the backend answers.
        waitUntil { texts(coupons.window.decorView).contains("10") }
        assertTrue(texts(coupons.window.decorView).contains("有效期至：2027-12-31"))
        assertEquals("NEW10", backend.bodies[backend.requests.indexOf("POST /invite/add")].get("code").asString)
        // Redeeming the same code a second time is refused with a toast rather than adding a
        // second coupon.
        redeem("new10")
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("优惠码已使用") == true }
        redeem("nope")
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("优惠码不存在") == true }
        // A used code can't lower a second order.
        val net = App.instance.appComponent.networkService
        // Creates a fresh order that the used code is then applied to directly through the network
        // service.
        val order = net.getTuringOrder1(com.cymezo.idpicture.bean.order.TuringQuest1(listOf("k"), 1))
            .map(ResponseBodyMapper()).blockingFirst().order
        val first = net.getBeautyOrderCode(com.cymezo.idpicture.bean.order.OrderCodeResult(order.orderId, listOf("NEW10")))
            .map(ResponseBodyMapper()).blockingFirst().order
        // A price of 0 means the discount is capped at the order's price rather than going
        // negative.
        assertEquals(0, first.price) // the code is worth more than the order
        // blockingFirst throws on the refused response, so runCatching turns the refusal into a
        // failure result.
        val again = runCatching {
            net.getBeautyOrderCode(com.cymezo.idpicture.bean.order.OrderCodeResult(order.orderId, listOf("NEW10")))
                .map(ResponseBodyMapper()).blockingFirst()
        }
        assertTrue(again.isFailure)
    }

    @Test
    fun theComplianceCheckMeasuresThePhotoAgainstTheSpec() {
        val backend = startBackend()
        val net = App.instance.appComponent.networkService
        val blue = Backdrop(color = -14131465, startColor = -14131465, endColor = -14131465)
        // Passes at the expected size with the head 40 px from the top, near the upper middle.
        backend.uploads["good.png"] = portrait(295, 413, 40)
        // Right proportions but the wrong pixel size, so the size rule fails first.
        backend.uploads["small.png"] = portrait(200, 280, 27)
        // Correct size, but the head starts at y 200, so the head-position rule fails.
        backend.uploads["low.png"] = portrait(295, 413, 200)
        fun check(key: String) = net.BitmapCheck(BitmapCheckRespon(1, key, listOf(blue))).map(ResponseBodyMapper()).blockingFirst().message!!
        assertEquals("检测通过", check("good.png"))
        assertEquals("不符合：尺寸为295×413像素", check("small.png"))
        assertEquals("不符合：头部位于照片中上部居中", check("low.png"))
    }

    /** Picks the one coupon the user holds on the compare screen of [controller]. */
    private fun useCoupon(controller: org.robolectric.android.controller.ActivityController<TuringComparePreviewActivity>) {
        val compare = controller.get()
        // Before any pick, the label shows the number of usable coupons, here the one redeemed
        // earlier.
        waitUntil { compare.findViewById<android.widget.TextView>(R.id.promoPrice).text == "1张可用" }
        click(compare.findViewById(R.id.promoPrice))
        val pick = shadowOf(compare).nextStartedActivity
        assertEquals(DiscountsActivity::class.java.name, pick.component?.className)
        val discounts = Robolectric.buildActivity(DiscountsActivity::class.java, pick).setup().get()
        val list = discounts.findViewById<RecyclerView>(R.id.codeList)
        waitUntil { (list.adapter?.itemCount ?: 0) == 1 }
        // The list gets no layout pass in this environment on its own, so it has no child views
        // for getChildAt until it is measured and laid out here.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        click(list.getChildAt(0))
        click(discounts.findViewById(R.id.confirm))
        // Hands the picker's result intent to the existing compare activity through newIntent, so
        // the pick lands on that same screen and no new one is built.
        controller.newIntent(shadowOf(discounts).nextStartedActivity)
    }

    /** The retouched photo [compare] shows once the backend's retouch is in. */
    private fun retouchShown(compare: TuringComparePreviewActivity): android.graphics.Bitmap {
        // The safe cast yields null while an ImageView still has no bitmap drawable.
        val shown = { id: Int -> (compare.findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap }
        // The identity check waits until the retouched bitmap replaces the base one in turingImg,
        // not merely until both views have something drawn.
        waitUntil { shown(R.id.baseImg) != null && shown(R.id.turingImg) != null && shown(R.id.turingImg) !== shown(R.id.baseImg) }
        return shown(R.id.turingImg)!!
    }

    /** Picks the retouched photo on [compare] and saves it: the retouch editor opens, or the order is placed. */
    private fun saveRetouched(compare: TuringComparePreviewActivity) {
        click(compare.findViewById(R.id.ReTuring)) // reveals the retouched photo
        click(compare.findViewById(R.id.ReTuring)) // selects it
        click(compare.findViewById(R.id.linSave))
    }

    /** The retouch editor the compare screen opens for a picked photo, after [inEditor] in the photo editor. */
    private fun retouchEditor(inEditor: (PictureEditActivity) -> Unit = {}): TuringEditActivity {
        NewImages.currentBitmap = null
        val edit = openEditor(chooseSource(R.id.txt_album, portrait(600, 800)))
        inEditor(edit)
        click(edit.findViewById(R.id.next))
        val first = Robolectric.buildActivity(TuringComparePreviewActivity::class.java, started(edit, TuringComparePreviewActivity::class.java)).setup().get()
        retouchShown(first)
        saveRetouched(first)
        val turing = Robolectric.buildActivity(TuringEditActivity::class.java, started(first, TuringEditActivity::class.java)).setup().get()
        // Two templates must be loaded before tests click rows 0 and 1.
        waitUntil { (turing.findViewById<RecyclerView>(R.id.modeList).adapter?.itemCount ?: 0) == 2 }
        // Saved here so the order steps that follow run with a stored token.
        SharedPreferenceHelper.putString("token", "signed-in")
        return turing
    }

    /** The template at [position] of [turing] through its preview and compare screen to the order: the picture shown, the compare screen and the order. */
    private fun order(turing: TuringEditActivity, position: Int): Triple<android.graphics.Bitmap, TuringComparePreviewActivity, JsonObject> {
        val compare = compareScreen(turing, position).get()
        val shown = retouchShown(compare)
        saveRetouched(compare)
        // The pay screen's order_id extra picks the backend order. If the extra is missing it
        // falls back to 0, and the lookup's !! then fails.
        return Triple(shown, compare, BackendServer.shared().orders.order(started(compare, PayBillActivity::class.java).getIntExtra("order_id", 0))!!)
    }

    /** The compare screen that the template at [position] of [turing] leads to, through its preview. */
    private fun compareScreen(turing: TuringEditActivity, position: Int): org.robolectric.android.controller.ActivityController<TuringComparePreviewActivity> {
        // Clearing savedPath first makes the wait below see the save for this template, not one
        // left from a previous call.
        turing.savedPath = null
        click(row(turing, R.id.modeList, position))
        waitUntil { turing.savedPath != null }
        click(turing.findViewById(R.id.next))
        val preview = Robolectric.buildActivity(TuringPreviewActivity::class.java, started(turing, TuringPreviewActivity::class.java)).setup().get()
        // The agreement box must be ticked before linSave goes on to the dialog.
        preview.findViewById<android.widget.CheckBox>(R.id.agree).isChecked = true
        click(preview.findViewById(R.id.linSave))
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.linSave)) // the electronic photo
        return Robolectric.buildActivity(TuringComparePreviewActivity::class.java, started(preview, TuringComparePreviewActivity::class.java)).setup()
    }

    /**
     * Decodes nothing: it returns the raw bytes the backend stored under the order's _photo_origin
     * key.
     */
    private fun picture(order: JsonObject) = BackendServer.shared().uploads[order.getAsJsonObject("photo_info").get("_photo_origin").asString]!!

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTemplatePickedOnTheWayToTheRetouchOrderGivesItsOwnPicture() {
        startBackend()
        val turing = retouchEditor()
        val (naturalShown, _, natural) = order(turing, 0)
        val (brightShown, _, bright) = order(turing, 1)
        // Row 0 orders the "natural" template and row 1 the "bright" one.
        assertEquals(listOf("natural", "bright"), listOf(natural, bright).map { it.get("code").asString })
        // The compare screen showed each template's retouch, and each order holds its own retouched picture.
        assertFalse(naturalShown.sameAs(brightShown))
        // Comparing the stored bytes shows that each order got its own retouched upload, not a
        // shared one.
        assertFalse(picture(natural).contentEquals(picture(bright)))
        screenshot(turing.window.decorView, "retouch-templates")
    }

    private fun putOnFirstCloth(activity: android.app.Activity) {
        // The cloth list loads asynchronously, so the first row only exists once the adapter has
        // items.
        waitUntil { (activity.findViewById<RecyclerView>(R.id.clothListView).adapter?.itemCount ?: 0) > 0 }
        click(row(activity, R.id.clothListView, 0).findViewById(R.id.clothView))
        waitUntil { NewImages.isSuited() }
    }

    /**
     * The suited retouch is shown and ordered at one price, with the template picked, its picture wearing the cloth (navy at
     * the lower edge); its detail lists the suit.
     */
    private fun assertDressedAndCharged(compare: TuringComparePreviewActivity, order: JsonObject) {
        // ¥14.90 is the ¥9.90 retouch plus the ¥5.00 suit that the order detail lists.
        assertEquals("¥14.90", compare.findViewById<android.widget.TextView>(R.id.turingprice).text.toString())
        // 1490 cents matches the ¥14.90 shown, and the template is the one at row 1.
        assertEquals(1490 to "bright", order.get("price_total").asInt to order.get("code").asString)
        val photo = picture(order).let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The bottom-centre pixel falls on the cloth, so its colour shows that the suit was drawn
        // into the delivered picture.
        assertEquals(android.graphics.Color.rgb(0x1F, 0x2A, 0x44), photo.getPixel(photo.width / 2, photo.height - 2))
        val detail = Robolectric.buildActivity(com.cymezo.idpicture.ui.activity.order.OrderDetailActivity::class.java,
            Intent(App.instance, com.cymezo.idpicture.ui.activity.order.OrderDetailActivity::class.java).putExtra("order_id", order.get("order_id").asInt)).setup().get()
        // The detail screen fills its texts after a network call, so the test waits for the suit
        // line.
        waitUntil { texts(detail.window.decorView).contains("个性换正装  ¥5.00") }
    }

    /** The order's delivered picture as drawn by the backend (marked while unpaid). */
    private fun delivered(order: JsonObject) = BackendServer.shared().uploads[order.getAsJsonArray("image_urls")[0].asString.substringAfterLast("/")]!!
        .let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun clothesPutOnInThePhotoEditorAreRetouchedWithTheTemplatePickedAfterOnTheColourPicked() {
        startBackend()
        val turing = retouchEditor { edit ->
            click(row(edit, R.id.colorList, 1).findViewById(R.id.item)) // 蓝色
            click(edit.findViewById(R.id.tabCloth))
            putOnFirstCloth(edit)
        }
        // The retouch editor shows the photo editor's cloth as picked.
        waitUntil { (turing.findViewById<RecyclerView>(R.id.clothListView).adapter?.itemCount ?: 0) > 0 }
        // The selected state of the first cloth's name shows that the choice made in the photo
        // editor carried over.
        assertTrue(row(turing, R.id.clothListView, 0).findViewById<android.widget.TextView>(R.id.clothName).isSelected)
        val (_, compare, order) = order(turing, 1)
        assertDressedAndCharged(compare, order)
        // The retouch editor's picture and the order's delivered one are on the blue picked in the photo editor.
        val blue = App.instance.currentSpec!!.backdrops[1].startColor
        // Pixel (5, 5) is backdrop, outside the figure, in the retouch editor's picture.
        assertEquals(blue, (turing.findViewById<ImageView>(R.id.photoView).drawable as BitmapDrawable).bitmap.getPixel(5, 5))
        // Pixel (20, 3) is near the top edge, away from the head, so it shows the backdrop of the
        // delivered picture.
        assertEquals(blue, delivered(order).getPixel(20, 3))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRetouchACouponPaysInFullIsSavedWithoutAPayment() {
        val backend = startBackend()
        val turing = retouchEditor()
        // "new10" covers the whole order, so the order is paid by the coupon alone.
        App.instance.appComponent.networkService.inviteAdd(CodeRequest("new10", "deep_beauty")).map(ResponseBodyMapper()).blockingFirst()
        val controller = compareScreen(turing, 0)
        retouchShown(controller.get())
        useCoupon(controller)
        deviceGallery()
        saveRetouched(controller.get())
        // No pay screen: the order's detail opens and saves the photos at once.
        val detail = Robolectric.buildActivity(com.cymezo.idpicture.ui.activity.order.OrderTuringDetailActivity::class.java,
            started(controller.get(), com.cymezo.idpicture.ui.activity.order.OrderTuringDetailActivity::class.java)).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存成功" }
        val order = backend.orders.order(detail.intent.getIntExtra("order_id", 0))!!
        // is_paid is true although no payment screen was shown.
        assertTrue(order.get("is_paid").asBoolean)
        // Unpaid pictures carry a grey mark, so few grey pixels show that the clean picture was
        // delivered.
        assertTrue(greyPixels(delivered(order)) < 50)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun clothesPickedInTheRetouchEditorAreRetouchedAndCharged() {
        startBackend()
        val turing = retouchEditor()
        putOnFirstCloth(turing)
        val (_, compare, order) = order(turing, 1)
        assertDressedAndCharged(compare, order)
    }

    @Test
    fun aPhotoTemplateIsLaidOutWithItsTextsAndPhotoWindow() {
        val backend = startBackend()
        App.instance.currentSpec = spec(backend)
        val edit = Robolectric.buildActivity(NewPictureEditActivity::class.java).setup().get()
        val modes = edit.findViewById<RecyclerView>(R.id.modeList)
        waitUntil { (modes.adapter?.itemCount ?: 0) == 2 }
        // Lays out the list so that row 1, the second template, exists for the click.
        modes.measure(0, 0); modes.layout(0, 0, 1080, 400)
        click(modes.getChildAt(1))
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete))
        waitUntil { edit.findViewById<ImageView>(R.id.img).drawable != null }
        // The template image comes from the backend, so this request proves the second template
        // was loaded.
        assertTrue(backend.requests.contains("GET /images/template-2.png"))
        // The second template has two texts and a 300x400 photo window at (150, 120) of 600x800.
        val frame = edit.findViewById<com.cymezo.idpicture.view.IMGView>(R.id.frame)
        assertEquals(2, frame.childCount)
        val window = edit.findViewById<View>(R.id.logoFrame).layoutParams as android.widget.FrameLayout.LayoutParams
        // The template window is 300 of 600 px wide, half the frame, so it scales with the frame's
        // width.
        assertEquals(frame.width / 2, window.width)
        // Its left offset of 150 of 600 is a quarter of the frame's width.
        assertEquals(frame.width / 4, window.leftMargin)
    }
}
