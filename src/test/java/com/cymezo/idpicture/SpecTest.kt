/*
 * Walks the ways of finding a spec under Robolectric; each test starts a backend and the main
 * screen, and most paths end in a spec detail whose visible texts are compared with the backend's
 * data. Small helpers carry the navigation: home waits for the home views, tapRow finds and clicks
 * the row showing a text, follow turns the last started intent into a set-up activity of the
 * expected class, and tap clears the click guard first. Requests are read back from
 * backend.requests as "METHOD /path" strings, and setting backend.failing makes later calls fail.
 */
package com.cymezo.idpicture

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.ui.activity.city.CountryActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.spec.CategoryActivity
import com.cymezo.idpicture.ui.activity.spec.CustomSpecDialog
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity
import com.cymezo.idpicture.ui.activity.spec.SpecDetailActivity
import com.cymezo.idpicture.ui.activity.spec.SpecSearchActivity
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.UpdateCheck
import com.cymezo.idpicture.util.lastClickTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Finding a spec: search from the home, a category, visas by country, the hot list, a custom size; each to its detail. */
@RunWith(RobolectricTestRunner::class)
class SpecTest {

    @Before
    fun consented() {
        // Marks consent as given before each test, so the screens start as they do after the user
        // agrees.
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    @Test
    fun searchFromTheHomeListsTheMatchingSpecsAndOpensTheirDetail() {
        val backend = startBackend()
        // Clearing the configs and then waiting until they are set again ensures the hot words
        // come from this test's backend.
        UpdateCheck.configs = null
        val main = home()
        waitUntil { UpdateCheck.configs != null }
        // a hot search word from the backend's configs searches when tapped
        val search = openSearch(main)
        // Tapping the hot word for visa runs a search for it, which shows up as the keyword
        // request checked below.
        tapRow(search.findViewById(R.id.hotGroup), "签证")
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { texts(list).contains("日本签证") }
        assertTrue(texts(list).containsAll(listOf("美国签证", "日本签证", "申根签证")))
        // The passport spec must not match the visa keyword.
        assertFalse(texts(list).contains("护照"))
        // The keyword travels in the request path itself.
        assertTrue(backend.requests.contains("GET /specs/keyword/签证"))

        tapRow(list, "日本签证")
        val detail = follow(search, SpecDetailActivity::class.java)
        // The detail shows the pixel size, the millimetre size, the background colours and the dpi
        // as separate texts.
        assertTrue(texts(detail.window.decorView).containsAll(listOf("日本签证", "531×531px", "45×45mm", "白色、浅蓝", "300 dpi")))
        assertFalse(detail.isFinishing)
    }

    @Test
    fun searchPagesOnScrollingAndTellsWhenNothingMatchesOrTheBackendFails() {
        val backend = startBackend()
        val search = openSearch(home())
        val input = search.findViewById<EditText>(R.id.editText)
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)

        // A blank query asks nothing.
        input.setText("   ")
        // With spaces only, the search must send no keyword request.
        tap(search.findViewById(R.id.searchMethod))
        waitUntil { true }
        assertFalse(backend.requests.any { it.startsWith("GET /specs/keyword") })

        // All 14 specs are in mm: the first page holds 10, scrolling to its end loads the rest.
        input.setText("mm")
        tap(search.findViewById(R.id.searchMethod))
        // The first response fills ten rows; the next wait needs a spec that arrives only after a
        // second request. Both requests use the same path, so the count of that path is 2.
        waitUntil { list.adapter!!.itemCount >= 10 }
        waitUntil { texts(list).contains("申根签证") }
        assertEquals(2, backend.requests.count { it == "GET /specs/keyword/mm" })
        // After the last page, the app toasts its no-more-content string.
        assertEquals(search.getString(R.string.no_more_content), ShadowToast.getTextOfLatestToast())

        // No match shows the notice and offers the custom size.
        input.setText("火星")
        tap(search.findViewById(R.id.searchMethod))
        // A keyword with no match shows noResult and the bottom entry for a custom size.
        waitUntil { search.findViewById<View>(R.id.noResult).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.bottom).visibility)
        // The bottom entry opens the custom size dialog.
        search.findViewById<View>(R.id.bottom).performClick()
        assertTrue(shown<CustomSpecDialog>().isShowing)

        // A failing backend shows the error view with its retry.
        backend.failing = true
        input.setText("护照")
        tap(search.findViewById(R.id.searchMethod))
        // With the backend failing, the emptyView with its retry is shown.
        waitUntil { search.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
    }

    @Test
    fun aCategoryOnTheHomeListsItsSpecsAndOpensTheirDetail() {
        val backend = startBackend()
        // The exam registration category on the home opens a category screen whose specs come from
        // category 3. The one-inch spec is not among them.
        val category = openFromHome("考试报名", CategoryActivity::class.java)
        val specs = category.findViewById<RecyclerView>(R.id.specList)
        waitUntil { texts(specs).contains("教师资格证") }
        assertFalse(texts(specs).contains("一寸"))
        assertTrue(backend.requests.contains("GET /categories/3/specs"))

        // Another tab lists its own specs.
        tapRow(category.findViewById(R.id.categoryList), "证件")
        // Choosing the ID tab reloads the same spec list with that category's specs, including the
        // passport.
        waitUntil { texts(specs).contains("护照") }
        tapRow(specs, "护照")
        val detail = follow(category, SpecDetailActivity::class.java)
        assertTrue(texts(detail.window.decorView).containsAll(listOf("护照", "390×567px", "33×48mm", "白色")))
    }

    @Test
    fun theVisaCategoryOnTheHomeListsTheCountriesAndOneWithASingleVisaOpensItsDetail() {
        startBackend()
        val countries = openFromHome("签证", CountryActivity::class.java)
        val list = countries.findViewById<RecyclerView>(R.id.countryList)
        // Waits for France, which comes after the hot countries, so the full list has been bound.
        waitUntil { texts(list).contains("法国") }
        // the hot countries head the list, then all of them by the pinyin of their names
        assertEquals(listOf("美国", "日本"), texts(list.findViewById(R.id.hotCountryList)).distinct())
        // Letter headers are rows of their own: D, F, M and R each precede a country whose pinyin
        // starts with that letter. dropWhile skips every row before the D header.
        assertEquals(listOf("D", "德国", "F", "法国", "M", "美国", "R", "日本"), texts(list).dropWhile { it != "D" }.take(8))
        // France has a single visa, so tapping it goes straight to that visa's detail.
        tapRow(list, "法国")
        val detail = follow(countries, SpecDetailActivity::class.java)
        assertTrue(texts(detail.window.decorView).containsAll(listOf("申根签证", "413×531px")))
    }

    @Test
    fun aHotSpecOnTheHomeOpensItsDetail() {
        startBackend()
        // A hot spec opens the new-style detail, which also shows its requirements and the note
        // that an electronic photo can be saved.
        val detail = openFromHome("一寸", NewSpecDetailActivity::class.java)
        assertTrue(texts(detail.window.decorView).containsAll(listOf("一寸", "295×413px", "25×35mm", "白色、蓝色、红色", "300 dpi",
            "免冠，露出眉毛和双耳，不戴首饰", "可保存电子照")))
        assertFalse(detail.isFinishing)
    }

    @Test
    fun theCustomSizeDialogRejectsSizesOutsideTheLimitsAndOpensTheDetailOfAGoodOne() {
        startBackend()
        val main = home()
        // Waits for the custom size entry to appear, then taps the row that holds it.
        waitUntil { texts(main.window.decorView).contains(main.getString(R.string.home_custom_spec)) }
        tapRow(main.window.decorView, main.getString(R.string.home_custom_spec))
        val dialog = shown<CustomSpecDialog>()
        val error = dialog.findViewById<TextView>(R.id.errorText)
        // Fills the three fields and confirms. errorText then shows the message for the limit that
        // was broken.
        fun enter(width: String, height: String, dpi: String) {
            dialog.findViewById<EditText>(R.id.editWidth).setText(width)
            dialog.findViewById<EditText>(R.id.editHeight).setText(height)
            dialog.findViewById<EditText>(R.id.editDpi).setText(dpi)
            tap(dialog.findViewById(R.id.confirm))
        }
        // Width 69 is one below the minimum of 70, and the message is formatted with the width
        // range 70 to 2000.
        enter("69", "400", "300")
        assertEquals(main.getString(R.string.custom_spec_width_error, 70, 2000), error.text.toString())
        // Height 2001 is one above the maximum; the height range is 100 to 2000.
        enter("300", "2001", "300")
        assertEquals(main.getString(R.string.custom_spec_height_error, 100, 2000), error.text.toString())
        // A dpi of 0 gets its own message, with no numbers in it.
        enter("300", "400", "0")
        assertEquals(main.getString(R.string.custom_spec_dpi_error), error.text.toString())
        // The dialog stays open while any value is refused.
        assertTrue(dialog.isShowing)

        // 300×400 px at 300 dpi is accepted and closes the dialog. At 25.4 mm per inch this is
        // 25.4×33.9 mm, shown rounded as 25×34mm.
        enter("300", "400", "300")
        assertFalse(dialog.isShowing)
        // A confirming dialog follows, and its positive button opens the detail.
        shown<TwoButtonAlertDialog>().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val detail = follow(main, NewSpecDetailActivity::class.java)
        // The detail intent carries the custom extra set to 1.
        assertEquals(1, detail.intent.getIntExtra("custom", 0))
        assertTrue(texts(detail.window.decorView).containsAll(listOf("300×400px", "25×34mm", "300 dpi")))
        assertFalse(detail.isFinishing)
    }

    /** The last dialog of type [T] shown (the home may show its pop-up meanwhile). */
    private inline fun <reified T : Dialog> shown(): T = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()

    private fun home(): MainActivity {
        val main = mainScreen()
        // tvSearch exists only once the home's views are built; until then findViewById returns
        // null.
        waitUntil { main.findViewById<View>(R.id.tvSearch) != null }
        return main
    }

    /** The screen of [type] that the home's row showing [text] opens. */
    private fun <T : Activity> openFromHome(text: String, type: Class<T>): T {
        val main = home()
        // Waits until the home shows the text, because rows fill in from the backend.
        waitUntil { texts(main.window.decorView).contains(text) }
        tapRow(main.window.decorView, text)
        return follow(main, type)
    }

    private fun openSearch(main: MainActivity): SpecSearchActivity {
        tap(main.findViewById(R.id.tvSearch))
        return follow(main, SpecSearchActivity::class.java)
    }

    /** Starts the screen [from] asked for last, which must be a [type]. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // The start can come after a backend response, so peek is used to wait without consuming
        // the intent. nextStartedActivity then consumes it.
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // A different started screen fails here, with both class names in the message.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A click as a user makes it, past the app's guard against double taps. */
    private fun tap(view: View) {
        lastClickTime = 0L
        view.performClick()
    }

    /** Taps the clickable row holding the text [text], scrolling the lists under [root] to find it. */
    private fun tapRow(root: View, text: String) {
        var found: View? = null
        fun walk(v: View) {
            // Stops once a match is found, and skips any view that is not VISIBLE together with
            // its subtree.
            if (found != null || v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.toString() == text) found = v
            // A RecyclerView has children only for the rows it lays out. So each position is
            // scrolled to, and the list is measured and laid out at 1080×1920 before its children
            // are searched.
            if (v is RecyclerView) {
                for (i in 0 until (v.adapter?.itemCount ?: 0)) {
                    v.scrollToPosition(i)
                    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                    v.layout(0, 0, 1080, 1920)
                    for (c in 0 until v.childCount) walk(v.getChildAt(c))
                    // Returns as soon as a bound row matches, without scrolling to later
                    // positions.
                    if (found != null) return
                }
            } else if (v is ViewGroup) {
                for (c in 0 until v.childCount) walk(v.getChildAt(c))
            }
        }
        walk(root)
        // The AssertionError names the text when no visible view showed it.
        var row = found ?: throw AssertionError("no row shows $text")
        // Climbs from the matched text to the nearest ancestor with a click listener, the view
        // that handles the row's tap.
        while (!row.hasOnClickListeners()) row = row.parent as View
        tap(row)
        waitUntil { true }
    }
}
