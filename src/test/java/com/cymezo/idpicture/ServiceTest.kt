/*
 * Drives the service screens through Robolectric against a backend that each test starts, checking
 * both what the UI shows and what reaches the backend. The backend records each call in
 * backend.requests as a "METHOD /path" string, and backend.bodies holds the JSON body at the same
 * index, so indexOf on a request finds its body. Screens are reached the way a user reaches them:
 * a tab of the main screen is opened, an entry is clicked, and the intent that activity started is
 * built into a new activity by hand. Asynchronous results are awaited with waitUntil rather than
 * asserted right after a click.
 */
package com.cymezo.idpicture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import android.widget.CheckBox
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.ui.activity.feedback.FeedbackActivity
import com.cymezo.idpicture.ui.activity.invoice.InvoiceActivity
import com.cymezo.idpicture.ui.activity.invoice.InvoiceDetailActivity
import com.cymezo.idpicture.ui.activity.photo.PhotoActivity
import com.cymezo.idpicture.ui.activity.services.FaqActivity
import com.cymezo.idpicture.ui.activity.setting.SettingActivity
import com.cymezo.idpicture.ui.dialog.SaveSuccessDialog
import com.cymezo.idpicture.ui.activity.information.InformationDetailActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.share.ShareRecommendActivity
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Feedback, common questions, invoices, invites, articles and the app's own web pages, as a user reaches them from the mine and articles tabs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServiceTest {

    @Before
    fun consented() {
        // Stores the same value that agreeing in the privacy dialog stores (StartTest checks
        // this), so every test here starts as if the user had already consented.
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    /** Clicks as a user does: the app drops a click that follows another within half a second. */
    private fun click(view: View) {
        // Zeroing the shared timestamp makes the previous click look long past, so back-to-back
        // clicks within one test are not dropped.
        lastClickTime = 0L
        view.performClick()
    }

    /**
     * Each tab's fragment is tagged "tab" plus its position, so articles is tab3 and mine is tab4.
     * Waiting for visibility lets the switch finish before the caller looks for views in that tab.
     */
    private fun openTab(main: MainActivity, id: Int, index: Int) {
        main.findViewById<View>(id).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("tab$index")?.isVisible == true }
    }

    /** The screen of [type] that the mine tab's entry [id] opens. */
    private fun <T : Activity> fromMineTab(id: Int, type: Class<T>): T {
        val main = mainScreen()
        openTab(main, R.id.tab_mine, 4)
        click(main.findViewById(id))
        // Robolectric records the intent passed to startActivity without launching it, so the next
        // started intent is built and set up here.
        return Robolectric.buildActivity(type, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun openFeedback(): FeedbackActivity = fromMineTab(R.id.feedback, FeedbackActivity::class.java)

    /**
     * Gives null when no toast has been shown yet. Trimming lets comparisons ignore whitespace
     * around the text.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()?.trim()

    @Test
    fun feedbackWithCategoryTextAndImageReachesTheBackend() {
        val backend = startBackend()
        val feedback = openFeedback()
        val categories = feedback.findViewById<RecyclerView>(R.id.feedbackstyle)
        // Waits for the categories to load from the backend before choosing one. Position 1 must
        // then be sent as category_id 2, as asserted below.
        waitUntil { texts(categories).contains("支付问题") }
        click(categories.findViewHolderForAdapterPosition(1)!!.itemView)

        // The image row's add button asks for the picker; the picked image comes back as its result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        val images = feedback.findViewById<RecyclerView>(R.id.images)
        // Both image-read permissions are granted first, the older storage one and the newer media
        // one. The image list holds one item before the pick and two after.
        click(images.findViewHolderForAdapterPosition(0)!!.itemView)
        val pick = shadowOf(feedback).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The picker is answered with a 60×80 PNG written to the cache directory. The same size is
        // checked again on the uploaded bytes.
        val picked = File(feedback.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil { images.adapter!!.itemCount == 2 }

        // The surrounding spaces must be trimmed before sending, as the assertion on content
        // shows.
        feedback.findViewById<EditText>(R.id.content).setText("  保存的照片在相册里找不到了  ")
        feedback.findViewById<EditText>(R.id.contact).setText("13800000000")
        click(feedback.findViewById(R.id.submit))
        // The activity finishing is the sign that the submit round trip is done.
        waitUntil { feedback.isFinishing }

        // bodies shares its indexes with requests, so the position of the POST finds its JSON
        // body.
        val sent = backend.bodies[backend.requests.indexOf("POST /feedbacks")]
        assertEquals("保存的照片在相册里找不到了", sent.get("content").asString)
        assertEquals(2, sent.get("category_id").asInt)
        // The upload is tied to the feedback by the token in the POST body. Exactly one upload key
        // must start with "feedback-" followed by that token, and single fails on zero or on
        // several.
        val upload = backend.uploads.entries.single { it.key.startsWith("feedback-" + sent.get("token").asString) }
        // Decoding the uploaded bytes back to 60×80 shows that the picked bitmap arrived at its
        // original size.
        val image = BitmapFactory.decodeByteArray(upload.value, 0, upload.value.size)
        assertEquals(60, image.width)
        assertEquals(80, image.height)
    }

    @Test
    fun feedbackTooShortOrWithoutContactIsNotSent() {
        val backend = startBackend()
        val feedback = openFeedback()
        val submit = feedback.findViewById<TextView>(R.id.submit)
        // Nine spaces count as empty, so submit stays disabled. Any real text enables it.
        feedback.findViewById<EditText>(R.id.content).setText("         ")
        assertFalse(submit.isEnabled)
        feedback.findViewById<EditText>(R.id.content).setText("照片背景颜色不对，请帮忙看看")
        assertTrue(submit.isEnabled)
        click(submit)
        // With content but no contact, the app refuses with a toast saying the contact may not be
        // empty, and nothing is posted.
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(backend.requests.contains("POST /feedbacks"))
    }

    @Test
    fun anInviteCodeIsBoundOnce() {
        val backend = startBackend()
        // The mine tab opens this screen for a logged-in user.
        val invite = Robolectric.buildActivity(ShareRecommendActivity::class.java).setup().get()
        val row = invite.findViewById<View>(R.id.Lin3)
        // Both conditions must hold before a code is entered: the info request has been made, and
        // the code row is shown.
        waitUntil { backend.requests.contains("GET /invite/info") && row.visibility == View.VISIBLE }
        // The code is entered with spaces and in lower case. The body checked below must carry it
        // trimmed and upper-cased, as ZJZ008.
        invite.findViewById<EditText>(R.id.editcode).setText(" zjz008 ")
        click(invite.findViewById(R.id.invitecode))
        // The code row hiding is the app's sign that binding succeeded.
        waitUntil { row.visibility == View.GONE }
        assertEquals("ZJZ008", backend.bodies[backend.requests.indexOf("POST /invite/add")].get("code").asString)

        // Once bound, the screen no longer offers the code entry.
        val asked = backend.requests.size
        val again = Robolectric.buildActivity(ShareRecommendActivity::class.java).setup().get()
        // Only requests made after the count taken above are searched, so the first screen's info
        // request cannot satisfy this wait.
        waitUntil { backend.requests.drop(asked).contains("GET /invite/info") }
        // The second info response must report the code as already bound, so the row ends up
        // hidden.
        waitUntil { again.findViewById<View>(R.id.Lin3).visibility == View.GONE }
    }

    @Test
    fun ownOrUnknownInviteCodesAreRefused() {
        startBackend()
        val invite = Robolectric.buildActivity(ShareRecommendActivity::class.java).setup().get()
        waitUntil { invite.findViewById<View>(R.id.Lin3).visibility == View.VISIBLE }
        // Both codes are tried on the same screen. The first is expected to be the user's own code
        // and the second unknown to the backend, and each must produce its own refusal toast.
        for ((code, refusal) in listOf("zjz001" to "不能填写自己的邀请码", "NOPE" to "邀请码不存在")) {
            invite.findViewById<EditText>(R.id.editcode).setText(code)
            click(invite.findViewById(R.id.invitecode))
            waitUntil { ShadowToast.getTextOfLatestToast()?.trim() == refusal }
            // A refusal leaves the code row visible, so another code can still be entered.
            assertEquals(View.VISIBLE, invite.findViewById<View>(R.id.Lin3).visibility)
        }
    }

    @Test
    fun anArticleOpensFromTheArticlesTab() {
        val backend = startBackend()
        val main = mainScreen()
        openTab(main, R.id.tab_articles, 3)
        val list = main.findViewById<RecyclerView>(R.id.list)
        waitUntil { texts(list).contains("各类证件照尺寸一览") }
        // The article at list position 2 must be the one that opens with article_id 2.
        click(list.findViewHolderForAdapterPosition(2)!!.itemView)

        val next = shadowOf(main).nextStartedActivity
        assertEquals(InformationDetailActivity::class.java.name, next.component!!.className)
        val detail = Robolectric.buildActivity(InformationDetailActivity::class.java, next).setup().get()
        // The web view's last loaded URL is read from its shadow. The page is then fetched over
        // HTTP from the backend to check its text.
        val url = shadowOf(detail.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals(backend.baseUrl() + "web/article?article_id=2", url)
        assertTrue(URL(url).readText().contains("一寸 25×35mm，二寸 35×49mm。"))
    }

    @Test
    fun aCommonQuestionOpensItsAnswerAndTheVoteReachesTheBackend() {
        val backend = startBackend()
        val faq = fromMineTab(R.id.faq, FaqActivity::class.java)
        val questions = faq.findViewById<ViewGroup>(R.id.questions)
        // The questions of the first category are shown when the screen opens, and one of them is
        // awaited before switching.
        waitUntil { texts(questions).contains("照片背景不干净怎么办？") }
        // Category position 2 is expected to request category 3 and leave exactly one question.
        click(faq.findViewById<RecyclerView>(R.id.faqCategories).findViewHolderForAdapterPosition(2)!!.itemView)
        waitUntil { texts(questions) == listOf("怎样开具发票？") }

        val row = questions.getChildAt(0)
        // Tapping the question expands its answer inside the same row and reports a click for
        // question 5.
        click(row.findViewById(R.id.question))
        assertTrue(texts(row).contains("在“我的”页进入发票，勾选已付款的订单，填写抬头和税号即可开具电子发票。"))
        waitUntil { backend.requests.contains("POST /faqs/5/clicked") }
        click(row.findViewById(R.id.resolved))
        waitUntil { toast() == "感谢您的反馈" }
        // These five requests, in order, are the whole flow: the category list, the first category
        // loaded on open, the chosen category, then the click and the resolved vote for question
        // 5.
        assertEquals(listOf("GET /faqs/categories", "GET /faqs/categories/1", "GET /faqs/categories/3", "POST /faqs/5/clicked",
            "POST /faqs/5/resolved"), backend.requests.filter { it.contains("/faqs") })
    }

    @Test
    fun anInvoiceForAPaidOrderIsIssuedSavedAsAPdfAndMailed() {
        val backend = startBackend()
        // Gives one paid order, the only one expected to wait for an invoice.
        val order = placeOrder(backend, editedPhoto(), paid = true)
        val list = fromMineTab(R.id.invoice, InvoiceActivity::class.java)
        val waiting = list.findViewById<ViewGroup>(R.id.waitingOrders)
        waitUntil { waiting.childCount == 1 }
        (waiting.getChildAt(0) as CheckBox).isChecked = true
        click(list.findViewById(R.id.request))
        val detail = Robolectric.buildActivity(InvoiceDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()

        // The backend checks the title and tax number; the app shows its message.
        detail.findViewById<EditText>(R.id.taxNumber).setText("91110000ma01abcd2x")
        click(detail.findViewById(R.id.create))
        // With no title, creation stops at this toast and the issued view stays hidden.
        waitUntil { toast() == "请填写发票抬头" }
        detail.findViewById<EditText>(R.id.invoiceTitle).setText("北京某某科技有限公司")
        click(detail.findViewById(R.id.create))
        waitUntil { detail.findViewById<View>(R.id.issued).visibility == View.VISIBLE }
        // lastIndexOf picks the second create request, the one that succeeded. Its first order id
        // must be the paid order's.
        assertEquals(order.orderId, backend.bodies[backend.requests.lastIndexOf("POST /invoices/create")]["order_ids"].asJsonArray[0].asInt)
        assertTrue(texts(detail.findViewById(R.id.details)).containsAll(listOf("FP00000001", "北京某某科技有限公司", "91110000MA01ABCD2X")))

        // The PDF goes under the app's root directory, in the invoice folder, named by the invoice
        // number.
        val pdf = File(AppPaths.ROOT_DIR, "发票/FP00000001.pdf")
        click(detail.findViewById(R.id.export))
        waitUntil { (ShadowDialog.getLatestDialog() as? SaveSuccessDialog)?.findViewById<TextView>(R.id.saved)?.text == "发票保存成功" }
        // ISO-8859-1 maps each byte to one character, so the text is a byte-exact copy and its
        // length equals the file size. The save-all step at the end relies on this.
        val text = String(pdf.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF-") && text.trimEnd().endsWith("%%EOF"))
        // The title must appear as the upper-case hex of its UTF-16BE bytes, so the test searches
        // for that encoded form rather than the characters.
        assertTrue(text.contains("北京某某科技有限公司".toByteArray(Charsets.UTF_16BE).joinToString("") { "%02X".format(it) }))

        // An address without a top-level domain is refused with a toast. The complete address is
        // sent, and the app confirms it.
        for ((address, answer) in listOf("user@example" to "邮箱地址不正确", "user@example.com" to "发送成功")) {
            detail.findViewById<EditText>(R.id.email).setText(address)
            click(detail.findViewById(R.id.send))
            waitUntil { toast() == answer }
        }
        // The invoice issued in this test is expected to have id 1.
        assertEquals(1, backend.bodies[backend.requests.lastIndexOf("POST /invoices/email")]["invoice_ids"].asJsonArray[0].asInt)

        // The list now shows the invoice, no order waits, and "save all" writes its file again.
        val again = Robolectric.buildActivity(InvoiceActivity::class.java).setup().get()
        waitUntil { texts(again.findViewById(R.id.invoices)).contains("北京某某科技有限公司") }
        // The paid order now has its invoice, so no order is left waiting.
        assertEquals(0, again.findViewById<ViewGroup>(R.id.waitingOrders).childCount)
        // Deleting the file first means it can only exist again if save-all writes it.
        pdf.delete()
        click(again.findViewById(R.id.saveAll))
        // Matching the earlier byte count shows that a PDF of the same size was written.
        waitUntil { pdf.length() == text.length.toLong() }
    }

    @Test
    fun theHelpPrivacyAndStudioPagesComeFromTheAppsServer() {
        val backend = startBackend()
        // Clicks the entry on the given screen, checks that the started intent's url extra points
        // into the backend's web pages, and returns the page body fetched from that URL.
        fun pageOpenedBy(screen: Activity, id: Int): String {
            click(screen.findViewById(id))
            val url = shadowOf(screen).nextStartedActivity.getStringExtra("url")!!
            assertTrue(url, url.startsWith(backend.baseUrl() + "web/"))
            return URL(url).readText()
        }
        // The hint on the feedback screen opens the help page, which must include the invoice
        // question.
        assertTrue(pageOpenedBy(openFeedback(), R.id.txthint).contains("<h2>怎样开具发票？</h2>"))
        assertTrue(pageOpenedBy(fromMineTab(R.id.setting, SettingActivity::class.java), R.id.privacy).contains("<h1>隐私政策</h1>"))
        // Nothing in the app opens the photo-studio screen; its page is checked from the screen itself.
        assertTrue(pageOpenedBy(Robolectric.buildActivity(PhotoActivity::class.java).setup().get(), R.id.next).contains("<h1>线上相馆</h1>"))
    }
}
