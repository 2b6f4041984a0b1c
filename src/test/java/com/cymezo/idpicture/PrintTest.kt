package com.cymezo.idpicture

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import backend.BackendServer
import backend.PrintRoutes
import com.cymezo.idpicture.ui.activity.preview.SavePhotoActivity
import com.cymezo.idpicture.ui.activity.preview.TuringComparePreviewActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.webinfo.PrintingWebActivity
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/**
 * Printing from the compare screen: the print page of the backend, the photo the app uploads when the
 * page asks for it, the print order of the spec, and Alipay, which leaves it unpaid.
 * WebView runs no script here, so the test calls the page's "payment" bridge as its buttons do.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintTest {

    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    /** What the page's script fetches from its own server. */
    private fun fetch(url: String, token: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply { setRequestProperty("Authorization", token) }

    /**
     * From the home tab (album, editor, compare screen's printer entry) to the save screen in print
     * mode and the print page it opens: the page's address and its "payment" bridge.
     */
    private fun openPrintPage(backend: BackendServer): Triple<String, ShadowWebView, PrintingWebActivity> {
        NewImages.currentBitmap = null
        val edit = openEditor(chooseSource(R.id.txt_album, portrait(600, 800)))
        click(edit.findViewById(R.id.next))
        val compare = Robolectric.buildActivity(TuringComparePreviewActivity::class.java, shadowOf(edit).nextStartedActivity).setup().get()
        waitUntil { compare.findViewById<View>(R.id.container).visibility == View.VISIBLE }
        click(compare.findViewById(R.id.linPrinter))
        val save = Robolectric.buildActivity(SavePhotoActivity::class.java, shadowOf(compare).nextStartedActivity).setup().get()
        val spec = App.instance.currentSpec!!
        val submit = save.findViewById<TextView>(R.id.pay)
        waitUntil { submit.text == "提交冲印" }
        save.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        submit.performClick()
        val pageIntent = started(save, PrintingWebActivity::class.java)
        // The loading shown while the page's token is fetched is gone once the page opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(backend.requests.contains("POST /tokens/printing"))

        // The print page of the backend, for the chosen spec.
        val url = pageIntent.getStringExtra("url")!!
        val html = fetch(url, Uri.parse(url).getQueryParameter("token")!!).inputStream.reader().readText()
        assertTrue(html.contains("<h1>冲印${spec.name}</h1>") && html.contains("payment.requestImage(") && html.contains("'&count='+count.value"))
        val page = Robolectric.buildActivity(PrintingWebActivity::class.java, pageIntent).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        assertEquals(url, web.lastLoadedUrl)
        return Triple(url, web, web.getJavascriptInterface("payment") as PrintingWebActivity)
    }

    @Test
    fun thePrintPageGetsTheUploadedPhotoAndAnUnpaidOrderOfTheSpec() {
        val backend = startBackend()
        val (url, web, bridge) = openPrintPage(backend)
        val spec = App.instance.currentSpec!!
        val token = Uri.parse(url).getQueryParameter("token")!!

        // The page asks for the photo: the app uploads the sheet of the user's photo and orders the print.
        bridge.requestImage("""{"serialNumber":"origin","name":"张三","phone":"13800000000","printNumber":"2"}""")
        waitUntil { web.lastLoadedUrl.startsWith("javascript:__onAppMessage({type:'uploadImage'") }
        val created = backend.bodies[backend.requests.indexOf("POST /print2/create")]
        assertEquals(spec.id, created.get("spec_id").asInt)
        val key = created.get("origin_key").asString
        assertEquals("javascript:__onAppMessage({type:'uploadImage',value:'$key'})", web.lastLoadedUrl)
        val sheet = backend.uploads[key]!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertTrue(sheet.width > spec.widthPx)
        val skin = (0 until sheet.width step 4).sumOf { x -> (0 until sheet.height step 4).count { y ->
            val p = sheet.getPixel(x, y)
            Color.red(p) > 200 && Color.green(p) in 160..225 && Color.blue(p) in 130..200 } }
        assertTrue("skin pixels: $skin", skin > 500)
        val order = backend.route(PrintRoutes::class.java).order(1)!!
        assertEquals(990 + 1500, order.get("price_total").asInt)

        // The pay button: the page fetches the Alipay order for the copies typed; Alipay answers unpaid and the page hears it.
        val params = JsonParser.parseReader(fetch(backend.baseUrl() + "print2/alipay-params?key=" + Uri.encode(key) + "&count=2", token).inputStream.reader())
            .asJsonObject.getAsJsonObject("alipay").get("params").asString
        assertTrue(params.contains(order.get("order_no").asString) && params.endsWith("total_amount=" + (990 + 2 * 1500) / 100.0))
        bridge.askAliRequest(params)
        waitUntil { web.lastLoadedUrl == "javascript:__onAppMessage({type:'payResult',value:false})" }
        assertFalse(order.get("is_paid").asBoolean)
        // The page's "my orders" opens the main screen on the orders tab.
        bridge.moreOrder()
        waitUntil { MainActivity.tabIndex == 2 }
    }

    @Test
    fun aFailedUploadTellsTheUserAndOrdersNothing() {
        val backend = startBackend()
        val (_, web, bridge) = openPrintPage(backend)
        backend.failing = true
        bridge.requestImage("""{"serialNumber":"origin","name":"张三","phone":"13800000000","printNumber":"1"}""")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(web.lastLoadedUrl.startsWith("javascript:"))
        assertFalse(backend.requests.contains("POST /print2/create"))
        // With no order made, back closes the page, onto the save screen again.
        bridge.onBackPressed()
        assertTrue(bridge.isFinishing)
        assertTrue(generateSequence { shadowOf(bridge).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
    }
}
