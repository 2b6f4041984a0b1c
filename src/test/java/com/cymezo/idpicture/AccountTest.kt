/*
 * Runs the account flows end to end under Robolectric against a local test backend, then reads
 * back that backend's recorded requests, bodies, codes, top-ups and orders. Every test starts on
 * the mine tab, with privacy accepted, a token stored and the start pop-up shown. Screens are
 * chained by taking the next started activity from the shadow of the current one and building it.
 * tap waits out the app's click throttle. backend.requests and backend.bodies are read at the same
 * index. main is paused and resumed after a login or payment, and waitUntil then waits for the
 * mine tab to show the new state.
 */
package com.cymezo.idpicture

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.AccountRoutes
import backend.BackendServer
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.cymezo.idpicture.ui.activity.loginphone.PhoneCodeActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.pay.PayBillActivity
import com.cymezo.idpicture.ui.activity.recharge.PurseLogActivity
import com.cymezo.idpicture.ui.activity.recharge.RechargeActivity
import com.cymezo.idpicture.ui.activity.setting.SettingActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Login by phone and SMS code, the mine tab, settings (log out, cancel, host), top-up and the purse log. */
@RunWith(RobolectricTestRunner::class)
// The PayPal SDK's card.io classes come without stack map frames; instrumented, they get them and load.
@Config(instrumentedPackages = ["io.card"])
class AccountTest {
    /**
     * Started anew before every test by start.
     */
    private lateinit var backend: BackendServer
    private lateinit var main: ActivityController<MainActivity>
    /**
     * The phone typed at login. The backend's codes map and the register body are checked against
     * it.
     */
    private val phone = "13800138000"

    @Before
    fun start() {
        // Stored before MainActivity is built, so the start reads it.
        SharedPreferenceHelper.putString("Privacy", "YES")
        backend = startBackend()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<TextView>(R.id.tab_mine).performClick()
        // as a user does, the taps come once the start has got its token and put up its pop-up
        waitUntil { mineTexts().contains(main.get().getString(R.string.login_now)) && !SharedPreferenceHelper.isTokenEmpty() &&
            main.get().currentPopupDialog() != null }
    }

    /**
     * All texts under the fragment tagged tab4. The !! fails the test if that fragment has not
     * been added yet.
     */
    private fun mineTexts() = texts(main.get().supportFragmentManager.findFragmentByTag("tab4")!!.requireView())

    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        var next: android.content.Intent? = null
        // Polls until an activity started from from shows up. nextStartedActivity takes the intent
        // off the shadow's list, so each started screen can be followed only once.
        waitUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        // Fails if the app started a different screen than type.
        assertEquals(type.name, next!!.component!!.className)
        // Builds the next screen from the intent the app sent, so its extras arrive. setup runs it
        // until it is visible.
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** A tap as a user makes it: the app drops taps that come within 500 ms of the last one. */
    private fun tap(view: View) {
        // For example, a last click at time t and a current time of t+200 sleep 300 ms. A click
        // older than 500 ms sleeps 0.
        Thread.sleep(maxOf(0L, lastClickTime + 500 - System.currentTimeMillis()))
        view.performClick()
    }

    private fun click(activity: Activity, id: Int) = tap(activity.findViewById(id))

    /** From the mine tab to the code screen: the phone is typed, the terms agreed, a code asked for. */
    private fun askCode(): PhoneCodeActivity {
        // While logged out, the nickname opens the sign-in screen. Once logged in, it opens the
        // rename dialog, which aNewNicknameIsSentAndShown relies on.
        click(main.get(), R.id.nickname)
        val oauth = follow(main.get(), OauthActivity::class.java)
        oauth.findViewById<EditText>(R.id.etPhone).setText(phone)
        // Ticks the terms. Without this, a sign-in only shows the terms toast, as
        // weChatAndQqSignInsFindNoAppAndTheTermsComeFirst checks.
        click(oauth, R.id.privacyimg)
        click(oauth, R.id.next)
        return follow(oauth, PhoneCodeActivity::class.java)
    }

    private fun enterCode(codeScreen: PhoneCodeActivity, code: String) {
        codeScreen.findViewById<EditText>(R.id.etCode).setText(code)
        click(codeScreen, R.id.login)
    }

    private fun login() {
        val codeScreen = askCode()
        // Enters the code the backend recorded for this phone, so the login needs no real SMS.
        enterCode(codeScreen, backend.route(AccountRoutes::class.java).codes[phone]!!)
        // The code screen finishes once the login succeeds. The pause and resume then let the mine
        // tab show the user.
        waitUntil { codeScreen.isFinishing }
        main.pause().resume()
        waitUntil { mineTexts().contains("用户8000") }
    }

    /** The drawer's login entry, the drawer opened as the menu button opens it, without its slide, which needs frames drawn. */
    private fun drawerEntry(home: MainActivity): String {
        val drawer = home.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer)
        // Opened and closed without animation so the entry is read without drawn frames. The
        // drawer is left closed for later taps.
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false)
        val entry = home.findViewById<TextView>(R.id.drawer_login).text.toString()
        drawer.closeDrawer(androidx.core.view.GravityCompat.START, false)
        return entry
    }

    /**
     * The latest toast's text trimmed, or null if no toast was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()?.trim()

    private fun lastDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun phoneLoginWithTheSentCodeShowsTheUserOnTheMineTab() {
        login()
        assertEquals(main.get().getString(R.string.phone_code_logged_in), toast())
        // The balance string filled with 0: a new account starts with an empty purse.
        assertTrue(mineTexts().contains(main.get().getString(R.string.mine_balance, "0")))
        assertTrue(backend.requests.contains("POST /register/phone"))
        // The body of the last register call, found through the index of its request line, carries
        // the typed phone.
        assertEquals(phone, backend.bodies[backend.requests.lastIndexOf("POST /register/phone")]["phone"].asString)
    }

    @Test
    fun anEmptyOrWrongCodeIsRefused() {
        val codeScreen = askCode()
        // An empty code is refused on the spot, so the toast is checked without waiting.
        enterCode(codeScreen, "")
        assertEquals(main.get().getString(R.string.phone_code_empty), toast())
        // The request count before the wrong code. The wait below needs a new request and the
        // server's error toast.
        val sent = backend.requests.size
        enterCode(codeScreen, "0000000")
        waitUntil { backend.requests.size > sent && toast() == "验证码错误" }
        // A refused code keeps the code screen open.
        assertFalse(codeScreen.isFinishing)
    }

    @Test
    fun weChatAndQqSignInsFindNoAppAndTheTermsComeFirst() {
        click(main.get(), R.id.nickname)
        val oauth = follow(main.get(), OauthActivity::class.java)
        click(oauth, R.id.loginWechat)
        // Before the terms are ticked, this sign-in button only shows the terms toast.
        assertEquals("请同意服务条款", toast())
        click(oauth, R.id.privacyimg)
        click(oauth, R.id.loginWechat)
        // No app for this sign-in is installed on the test device, so the flow stops at a toast.
        assertEquals(oauth.getString(R.string.wechat_not_installed), toast())
        click(oauth, R.id.loginQQ)
        // This toast arrives later than the other, so the test waits for it.
        waitUntil { toast() == "未安装应用，无法登录" }
        // Neither sign-in reached the backend's connection route.
        assertFalse(backend.requests.contains("POST /connections"))
    }

    @Test
    fun aRestartKeepsTheLogin() {
        login()
        val token = SharedPreferenceHelper.getToken()
        // A new start: the preferences stay; the app's objects, with the account they cache, and the tab shown are new.
        App.instance.onCreate()
        // tabIndex outlives the activity, so it is set back to 0 to open the home tab.
        MainActivity.tabIndex = 0
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = main.get()
        // Waits for the drawer to show the logged-in entry from the stored login.
        waitUntil { drawerEntry(home) == home.getString(R.string.logged_in) }
        tapBanner(home, 6) // 充值
        follow(home, RechargeActivity::class.java)
        main.get().findViewById<TextView>(R.id.tab_mine).performClick()
        waitUntil { mineTexts().contains("用户8000") }
        // The restart neither renewed nor dropped the stored token.
        assertEquals(token, SharedPreferenceHelper.getToken())
    }

    @Test
    fun aNewNicknameIsSentAndShown() {
        login()
        click(main.get(), R.id.nickname)
        // The rename dialog opened by the nickname tap while logged in.
        val dialog = lastDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_tips).setText("小明")
        dialog.findViewById<Button>(R.id.dialog_button_confirm).performClick()
        waitUntil { mineTexts().contains("小明") }
        // The rename is the last request. It goes out as a PUT to the purse route with the
        // nickname in its body.
        assertEquals("PUT /connection/purse", backend.requests.last())
        assertEquals("小明", backend.bodies.last()["nickname"].asString)
    }

    @Test
    fun logOutInTheSettingsClearsTheUserAndALoginAgainWorks() {
        login()
        click(main.get(), R.id.setting)
        val settings = follow(main.get(), SettingActivity::class.java)
        // While logged in, the button reads as the log-out entry.
        assertEquals(settings.getString(R.string.setting_quit_login), settings.findViewById<TextView>(R.id.quitLogin).text)
        click(settings, R.id.quitLogin)
        waitUntil { toast() == settings.getString(R.string.setting_logged_out) }
        assertTrue(backend.requests.contains("DELETE /connection"))
        assertEquals(settings.getString(R.string.setting_not_logged_in), settings.findViewById<TextView>(R.id.accountId).text)
        // Resuming main brings the mine tab back to the logged-out state. login() then runs the
        // whole code flow again, which shows that a second login works.
        main.pause().resume()
        waitUntil { mineTexts().contains(main.get().getString(R.string.login_now)) }
        login()
    }

    @Test
    fun cancellingTheAccountDeletesItAndLogsOut() {
        login()
        click(main.get(), R.id.setting)
        val settings = follow(main.get(), SettingActivity::class.java)
        // Cancelling the account asks for a confirmation, and its positive button is pressed next.
        click(settings, R.id.logout)
        (lastDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { toast() == "已注销" }
        assertTrue(backend.requests.contains("DELETE /connection/delete"))
        // Cancelling also empties the stored token.
        assertTrue(SharedPreferenceHelper.isTokenEmpty())
        assertEquals(settings.getString(R.string.setting_not_logged_in), settings.findViewById<TextView>(R.id.accountId).text)
    }

    @Test
    fun theHostSettingTakesOnlyAUrlEndingInASlash() {
        click(main.get(), R.id.setting)
        val settings = follow(main.get(), SettingActivity::class.java)
        // Each entry opens the host dialog anew, confirms it and drains the main looper so the
        // toast or the stored host is in place.
        fun enterHost(host: String) {
            click(settings, R.id.changeHost)
            val dialog = lastDialog()
            dialog.findViewById<EditText>(R.id.et_dialog_tips).setText(host)
            dialog.findViewById<Button>(R.id.dialog_button_confirm).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        enterHost("http://127.0.0.1:8080/api")
        // A URL without the trailing slash is refused with a toast that names it, and the stored
        // host stays the test backend's.
        assertEquals("baseUrl must end in /: http://127.0.0.1:8080/api", toast())
        assertEquals(backend.baseUrl(), SharedPreferenceHelper.getString("host"))
        enterHost("http://127.0.0.1:8080/api/")
        assertEquals("http://127.0.0.1:8080/api/", SharedPreferenceHelper.getString("host"))
    }

    @Test
    fun theHomeDrawerAndBannersAskForTheLoginOnlyWhileLoggedOut() {
        val home = main.get()
        tap(home.findViewById(R.id.tab_home))
        assertEquals(home.getString(R.string.login_now), drawerEntry(home))
        tapBanner(home, 6) // 充值
        // While logged out, the top-up banner asks for a login and opens the sign-in screen.
        assertEquals(home.getString(R.string.mine_login_first), toast())
        // Taking this intent off the shadow's list keeps it from being followed again later.
        follow(home, OauthActivity::class.java)

        // Back to the mine tab, since login() starts from its nickname.
        tap(home.findViewById(R.id.tab_mine))
        login()
        tap(home.findViewById(R.id.tab_home))
        assertEquals(home.getString(R.string.logged_in), drawerEntry(home))
        tapBanner(home, 5) // 登录
        // While logged in, the login banner only shows the logged-in toast.
        assertEquals(home.getString(R.string.logged_in), toast())
        tapBanner(home, 6)
        follow(home, RechargeActivity::class.java)
    }

    /** From the mine tab's balance to the top-up screen, where the first offer is paid for with Alipay. */
    private fun topUp(): RechargeActivity {
        click(main.get(), R.id.balance)
        val recharge = follow(main.get(), RechargeActivity::class.java)
        // Waits until the backend's offers are listed.
        waitUntil { texts(recharge.window.decorView).contains("充值10元") }
        click(recharge, R.id.pay)
        tap(lastDialog().findViewById(R.id.agree))
        // No payment completes in the test, so the app reports the top-up as unpaid.
        waitUntil { toast() == recharge.getString(R.string.recharge_unpaid) }
        return recharge
    }

    @Test
    fun aTopUpStaysUnpaidAndTheBalanceStays() {
        login()
        val recharge = topUp()
        assertTrue(backend.requests.contains("POST /purse/alipay-params"))
        // The offer that adds 10 to the balance once paid is sent with fee 1000, so the fee is in
        // hundredths: 10 × 100.
        assertEquals(1000, backend.bodies[backend.requests.indexOf("POST /purse/alipay-params")]["fee"].asInt)
        // While the top-up is unpaid, the shown balance stays 0.
        assertEquals("0", recharge.findViewById<TextView>(R.id.balance).text)
    }

    @Test
    fun aPaidTopUpRaisesTheBalanceAndIsListedInThePurseLog() {
        login()
        topUp()
        val account = backend.route(AccountRoutes::class.java)
        // The only recorded top-up is marked paid on the server. single fails the test if there is
        // not exactly one.
        account.markPaid(account.topupIds().single())
        // The pause and resume let the mine tab fetch the new balance.
        main.pause().resume()
        waitUntil { mineTexts().contains(main.get().getString(R.string.mine_balance, "10")) }
        click(main.get(), R.id.purseLog)
        val log = follow(main.get(), PurseLogActivity::class.java)
        waitUntil { texts(log.window.decorView).containsAll(listOf("充值成功", "+ 10.00")) }

        // The purse topped up is the one an order is paid from.
        val order = placeOrder(backend, editedPhoto(), paid = false)
        // Opens the bill screen directly, with the order id extra of the order placed above.
        val bill = Robolectric.buildActivity(PayBillActivity::class.java, Intent(main.get(), PayBillActivity::class.java)
            .putExtra("order_id", order.orderId)).setup().get()
        // The balance option can be tapped only once it is visible.
        waitUntil { bill.findViewById<View>(R.id.balanceView).visibility == View.VISIBLE }
        tap(bill.findViewById(R.id.balanceView))
        // Paying asks for a confirmation, and it is accepted next.
        tap(bill.findViewById(R.id.pay))
        (lastDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the server records the order as paid.
        waitUntil { backend.orders.order(order.orderId)!!.get("is_paid").asBoolean }
        assertEquals(10, backend.balance())
    }
}
