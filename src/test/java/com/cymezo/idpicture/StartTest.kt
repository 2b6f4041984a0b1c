/*
 * Runs the splash under Robolectric in three first-start situations, advancing the main looper's
 * clock by set amounts so the splash's delays elapse. The consent dialog decides the path.
 * Agreeing stores Privacy as YES, starts the Unicorn SDK and starts the main screen, while
 * cancelling leaves the splash in place and asks again on resume.
 */
package com.cymezo.idpicture

import com.cymezo.idpicture.ui.activity.SplashActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.dialog.PrivacyDialog
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.qiyukf.unicorn.api.Unicorn
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app's start as a new user meets it: the splash, the privacy consent, then the main screen
 * with its tabs. Also the start command of the README: it saves a screenshot of each screen to
 * target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun firstRunAsksConsentThenOpensTheMainScreenWithItsTabs() {
        startBackend()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        screenshot(splash.window.decorView, "01-splash")

        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        screenshot(dialog.window!!.decorView, "02-privacy-dialog")
        dialog.findViewById<TextView>(R.id.agree).performClick()
        // 300 ms of looper time lets the work queued by agree run before the checks.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)

        assertEquals("YES", SharedPreferenceHelper.getString("Privacy"))
        assertTrue(Unicorn.isStarted())
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = listOf(R.id.tab_home, R.id.tab_drafts, R.id.tab_orders, R.id.tab_articles, R.id.tab_mine, R.id.tab_tools)
        // Each id's index in this list is the suffix of its fragment's tag, tab0 to tab5.
        tabs.forEachIndexed { index, id ->
            main.findViewById<TextView>(id).performClick()
            waitUntil { main.supportFragmentManager.findFragmentByTag("tab$index")?.isVisible == true }
            // Another half second lets the tab's content load before its screenshot is taken.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            screenshot(main.window.decorView, "03-main-tab-$index")
        }
    }

    @Test
    fun disagreeingKeepsTheAppOnTheSplashAndAsksAgain() {
        startBackend()
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        (ShadowDialog.getLatestDialog() as PrivacyDialog).findViewById<TextView>(R.id.cancel).performClick()
        // Three seconds, as long as the later-runs test waits in total, pass without any start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

        // The stored value stays empty after cancelling.
        assertEquals("", SharedPreferenceHelper.getString("Privacy"))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        // Pausing and resuming the splash shows the privacy dialog again.
        controller.pause().resume()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun laterRunsSkipTheConsent() {
        startBackend()
        SharedPreferenceHelper.putString("Privacy", "YES")
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        assertNull(ShadowDialog.getLatestDialog())
        // Leaving the splash and coming back before its delay still opens the main screen once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        controller.pause().resume()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // A second call finds no intent, so resuming did not start the main screen twice.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }
}
