package com.cymezo.idpicture

import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.util.SharedPreferenceHelper
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home tab lists what the backend serves, and shows its error row when the backend fails. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    @Test
    fun homeListsTheCategoriesAndHotSpecsOfTheBackend() {
        val backend = startBackend()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { texts(main.window.decorView).containsAll(listOf("常用尺寸", "签证", "一寸", "护照")) }
        assertTrue(backend.requests.contains("GET /categories"))
        assertTrue(backend.requests.contains("GET /specs/hot"))
    }

    @Test
    fun aFailingBackendShowsTheRetryRow() {
        startBackend().failing = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val failed = main.getString(R.string.home_load_failed)
        waitUntil { texts(main.window.decorView).contains(failed) }
        assertTrue(!main.isFinishing)
    }
}
