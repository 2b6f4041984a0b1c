/*
 * Drives the main screen's home, mine and articles tabs under Robolectric against a local backend
 * started in each test, and asserts what they show and which screens they start. Every test stores
 * privacy consent first. It then checks the requests the backend recorded, texts found in the view
 * tree, dialogs, toasts, or the intents that activities started. Setting the backend's failing
 * flag, or adding to its seed object, changes its answers, which reaches the retry row and the
 * up-to-date toast. Loads finish asynchronously, so texts and dialogs are awaited with waitUntil
 * before they are checked.
 */
package com.cymezo.idpicture

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cymezo.idpicture.ui.activity.cartoon.CartoonActivity
import com.cymezo.idpicture.ui.activity.discounts.FreeShareActivity
import com.cymezo.idpicture.ui.activity.edit.MarriedPictureEditActivity
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.cymezo.idpicture.ui.activity.setting.SettingActivity
import com.cymezo.idpicture.ui.activity.share.ShareRecommendActivity
import com.cymezo.idpicture.ui.activity.spec.FigureActivity
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity
import com.cymezo.idpicture.ui.activity.team.TeamNewActivity
import com.cymezo.idpicture.ui.activity.webinfo.PhotoWebActivity
import com.google.gson.JsonParser
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.util.SharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.net.URL
import java.util.Calendar

/**
 * The home tab lists what the backend serves, and shows its error row when the backend fails; its banners,
 * the newcomer pop-up, the update check in the settings and the exams on the articles tab.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Runs before every test in this class, so each main screen is built with the "Privacy"
     * preference already set to "YES".
     */
    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    @Test
    fun homeListsTheCategoriesAndHotSpecsOfTheBackend() {
        val backend = startBackend()
        val main = mainScreen()
        // Category names and hot spec names come from the backend, so seeing all four shows that
        // both the categories load and the hot specs load reached the home list.
        waitUntil { texts(main.window.decorView).containsAll(listOf("常用尺寸", "签证", "一寸", "护照")) }
        assertTrue(backend.requests.contains("GET /categories"))
        assertTrue(backend.requests.contains("GET /specs/hot"))
        // The loading shown while the categories load goes once they are in.
        waitUntil { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
    }

    @Test
    fun aFailingBackendShowsTheRetryRow() {
        // failing is set before the main screen is built, so even the screen's first loads receive
        // errors.
        startBackend().failing = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val failed = main.getString(R.string.home_load_failed)
        waitUntil { texts(main.window.decorView).contains(failed) }
        // The failure stays inside the home tab as a row. The activity keeps running rather than
        // closing.
        assertTrue(!main.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is cut out through the app's own bitmaps
    fun eachBannerOpensItsScreenAndThePortraitAndWeddingOnesLeadToTheirEditors() {
        val backend = startBackend()
        val main = openMain()
        // Logged out, the top-up banner (7th) opens the login first.
        val screens = listOf(FreeShareActivity::class.java, CartoonActivity::class.java, FigureActivity::class.java, NewSpecDetailActivity::class.java,
            ShareRecommendActivity::class.java, OauthActivity::class.java, OauthActivity::class.java, PhotoWebActivity::class.java, TeamNewActivity::class.java)
        // Each banner index from 0 to 8 is tapped in turn, and the next started activity must be
        // of the class at the same index. Indices 5 and 6 both expect OauthActivity.
        val opened = screens.indices.map { tapBanner(main, it); started(main, screens[it]) }
        // Index 7 opens PhotoWebActivity with the backend's base URL plus web/help.
        assertEquals(backend.baseUrl() + "web/help", opened[7].getStringExtra("url"))

        // The portrait banner lists the default category's specs; one leads to the editor with the photo picked.
        val figure = Robolectric.buildActivity(FigureActivity::class.java, opened[2]).setup().get()
        // These two spec names come from the default category's spec list that the backend serves.
        waitUntil { texts(figure.window.decorView).containsAll(listOf("职业形象照", "简历形象照")) }
        click(find(figure.window.decorView, R.id.lin_camera)!!)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_album))
        val pick = shadowOf(figure).nextStartedActivityForResult
        // The album pick is answered with a 600×800 portrait file. The started PictureEditActivity
        // then shows that the picked photo led on to the editor.
        shadowOf(figure).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(portrait(600, 800))))
        started(figure, PictureEditActivity::class.java)

        // The wedding banner opens the two-person spec 418, whose photo goes to the wedding editor.
        val wedding = Robolectric.buildActivity(NewSpecDetailActivity::class.java, opened[3]).setup().get()
        // 626×413px is the wedding spec's pixel size as its detail screen prints it. It is wider
        // than tall.
        assertTrue(texts(wedding.window.decorView).containsAll(listOf("结婚登记照", "626×413px")))
        click(wedding.findViewById(R.id.left))
        // The photo answered here is 1200×900, landscape like the two-person spec, and it must
        // lead to MarriedPictureEditActivity.
        shadowOf(wedding).receiveResult(shadowOf(wedding).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(portrait(1200, 900))))
        started(wedding, MarriedPictureEditActivity::class.java)
    }

    @Test
    fun theNewcomerPopUpOpensItsPage() {
        val backend = startBackend()
        val main = mainScreen()
        // The pop-up comes up some time after the main screen loads. The test therefore waits
        // until the newest dialog contains popup_image before tapping it.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.popup_image) != null }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.popup_image))
        val url = started(main, PhotoWebActivity::class.java).getStringExtra("url")!!
        assertEquals(backend.baseUrl() + "web/newcomer", url)
        // The page is fetched over HTTP from the backend's own URL, to confirm that the address
        // handed to PhotoWebActivity serves the newcomer page.
        assertTrue(URL(url).readText().contains("新人福利"))
    }

    @Test
    fun checkingForUpdatesOffersANewerReleaseOrSaysTheAppIsUpToDate() {
        val backend = startBackend()
        // A local function, so both update checks walk the same path: a fresh main screen, the
        // mine tab, the setting entry, then the update button of SettingActivity.
        fun checkFromSettings(): SettingActivity {
            val main = openMain()
            click(main.findViewById(R.id.tab_mine))
            waitUntil { find(main.window.decorView, R.id.setting) != null }
            click(find(main.window.decorView, R.id.setting)!!)
            val settings = Robolectric.buildActivity(SettingActivity::class.java, started(main, SettingActivity::class.java)).setup().get()
            click(settings.findViewById(R.id.update))
            return settings
        }
        val settings = checkFromSettings()
        // Without a seed change, the backend reports release 1.0.15, which the app offers in a
        // dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("发现新版本 1.0.15"))
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("market://details?id=" + settings.packageName, shadowOf(settings).nextStartedActivity.dataString)

        // Seeding latest_release with the app's own VERSION_CODE makes the backend report no newer
        // version. The second check then ends in a toast instead of a dialog.
        backend.seed.add("latest_release", JsonParser.parseString("""{"version_code": ${AppConfig.VERSION_CODE}, "version_name": "1.0.14"}"""))
        checkFromSettings()
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theArticlesTabNamesTheExamsOfTheWeekAndMonthAndMarksTheirDay() {
        startBackend()
        val main = mainScreen()
        click(main.findViewById(R.id.tab_articles))
        // info1 holding the first exam name shows that the exam data has arrived.
        waitUntil { main.findViewById<TextView>(R.id.info1)?.text == "教师资格证" }
        // info2 lists the exams of the week and month, one name per line.
        assertEquals("教师资格证\n公务员考试\n英语四六级考试", main.findViewById<TextView>(R.id.info2).text.toString())
        // Saturday (num7) has an exam: marked, or as today with an exam; a day without one that isn't today has no mark.
        val today = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        // An exam day is marked with bg_week_a. When that day is also today it takes
        // bg_week_action instead: for example, on a Saturday num7 expects bg_week_action, and on
        // any other day bg_week_a.
        val examDay = if (today == Calendar.SATURDAY) R.drawable.bg_week_action else R.drawable.bg_week_a
        assertEquals(examDay, shadowOf(main.findViewById<TextView>(R.id.num7).background).createdFromResId)
        // The day checked for no mark is num2, or num3 when today is Monday, because a day that is
        // today carries a mark even without an exam.
        assertNull(main.findViewById<TextView>(if (today == Calendar.MONDAY) R.id.num3 else R.id.num2).background)
    }
}
