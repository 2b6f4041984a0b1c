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
import com.cymezo.idpicture.ui.activity.feedback.FeedbackActivity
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Feedback, invites and articles, as a user reaches them from the mine and articles tabs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServiceTest {

    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    /** Clicks as a user does: the app drops a click that follows another within half a second. */
    private fun click(view: View) {
        lastClickTime = 0L
        view.performClick()
    }

    private fun openTab(main: MainActivity, id: Int, index: Int) {
        main.findViewById<View>(id).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("tab$index")?.isVisible == true }
    }

    private fun openFeedback(): FeedbackActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openTab(main, R.id.tab_mine, 4)
        click(main.findViewById(R.id.feedback))
        return Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun feedbackWithCategoryTextAndImageReachesTheBackend() {
        val backend = startBackend()
        val feedback = openFeedback()
        val categories = feedback.findViewById<RecyclerView>(R.id.feedbackstyle)
        waitUntil { texts(categories).contains("支付问题") }
        click(categories.findViewHolderForAdapterPosition(1)!!.itemView)

        // The image row's add button asks for the picker; the picked image comes back as its result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        val images = feedback.findViewById<RecyclerView>(R.id.images)
        click(images.findViewHolderForAdapterPosition(0)!!.itemView)
        val pick = shadowOf(feedback).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File(feedback.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil { images.adapter!!.itemCount == 2 }

        feedback.findViewById<EditText>(R.id.content).setText("  保存的照片在相册里找不到了  ")
        feedback.findViewById<EditText>(R.id.contact).setText("13800000000")
        click(feedback.findViewById(R.id.submit))
        waitUntil { feedback.isFinishing }

        val sent = backend.bodies[backend.requests.indexOf("POST /feedbacks")]
        assertEquals("保存的照片在相册里找不到了", sent.get("content").asString)
        assertEquals(2, sent.get("category_id").asInt)
        val upload = backend.uploads.entries.single { it.key.startsWith("feedback-" + sent.get("token").asString) }
        val image = BitmapFactory.decodeByteArray(upload.value, 0, upload.value.size)
        assertEquals(60, image.width)
        assertEquals(80, image.height)
    }

    @Test
    fun feedbackTooShortOrWithoutContactIsNotSent() {
        val backend = startBackend()
        val feedback = openFeedback()
        val submit = feedback.findViewById<TextView>(R.id.submit)
        feedback.findViewById<EditText>(R.id.content).setText("         ")
        assertFalse(submit.isEnabled)
        feedback.findViewById<EditText>(R.id.content).setText("照片背景颜色不对，请帮忙看看")
        assertTrue(submit.isEnabled)
        click(submit)
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(backend.requests.contains("POST /feedbacks"))
    }

    @Test
    fun anInviteCodeIsBoundOnce() {
        val backend = startBackend()
        // The mine tab opens this screen for a logged-in user.
        val invite = Robolectric.buildActivity(ShareRecommendActivity::class.java).setup().get()
        val row = invite.findViewById<View>(R.id.Lin3)
        waitUntil { backend.requests.contains("GET /invite/info") && row.visibility == View.VISIBLE }
        invite.findViewById<EditText>(R.id.editcode).setText(" zjz008 ")
        click(invite.findViewById(R.id.invitecode))
        waitUntil { row.visibility == View.GONE }
        assertEquals("ZJZ008", backend.bodies[backend.requests.indexOf("POST /invite/add")].get("code").asString)

        // Once bound, the screen no longer offers the code entry.
        val asked = backend.requests.size
        val again = Robolectric.buildActivity(ShareRecommendActivity::class.java).setup().get()
        waitUntil { backend.requests.drop(asked).contains("GET /invite/info") }
        waitUntil { again.findViewById<View>(R.id.Lin3).visibility == View.GONE }
    }

    @Test
    fun ownOrUnknownInviteCodesAreRefused() {
        startBackend()
        val invite = Robolectric.buildActivity(ShareRecommendActivity::class.java).setup().get()
        waitUntil { invite.findViewById<View>(R.id.Lin3).visibility == View.VISIBLE }
        for ((code, refusal) in listOf("zjz001" to "不能填写自己的邀请码", "NOPE" to "邀请码不存在")) {
            invite.findViewById<EditText>(R.id.editcode).setText(code)
            click(invite.findViewById(R.id.invitecode))
            waitUntil { ShadowToast.getTextOfLatestToast()?.trim() == refusal }
            assertEquals(View.VISIBLE, invite.findViewById<View>(R.id.Lin3).visibility)
        }
    }

    @Test
    fun anArticleOpensFromTheArticlesTab() {
        val backend = startBackend()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openTab(main, R.id.tab_articles, 3)
        val list = main.findViewById<RecyclerView>(R.id.list)
        waitUntil { texts(list).contains("各类证件照尺寸一览") }
        click(list.findViewHolderForAdapterPosition(2)!!.itemView)

        val next = shadowOf(main).nextStartedActivity
        assertEquals(InformationDetailActivity::class.java.name, next.component!!.className)
        val detail = Robolectric.buildActivity(InformationDetailActivity::class.java, next).setup().get()
        val url = shadowOf(detail.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals(backend.baseUrl() + "web/article?article_id=2", url)
        assertTrue(URL(url).readText().contains("一寸 25×35mm，二寸 35×49mm。"))
    }
}
