package com.cymezo.idpicture.ui.activity.main

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Configs
import com.cymezo.idpicture.bean.ConnectionResult
import com.cymezo.idpicture.bean.photo.HomeActivity
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.drafts.DraftsFragment
import com.cymezo.idpicture.ui.activity.information.InformationFragment
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.cymezo.idpicture.ui.activity.mine.MineFragment
import com.cymezo.idpicture.ui.activity.order.OrderActivity
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * The main screen: the tabs at the bottom (home, drafts, orders, articles, mine, photo tools), the drawer
 * behind the home tab's menu button, the home pop-up and the one-click login sheet.
 */
class MainActivity : BaseActivity() {

    var isAgreementChecked = false
    var isAuthFlowActive = false
    var isLoginPageVisible = false

    private var authHelper: PhoneNumberAuthHelper? = null
    private var popupDialog: Dialog? = null
    private lateinit var drawer: DrawerLayout
    private val tabViews = intArrayOf(R.id.tab_home, R.id.tab_drafts, R.id.tab_orders, R.id.tab_articles, R.id.tab_mine, R.id.tab_tools)
    private val fragments = arrayOfNulls<Fragment>(tabViews.size)

    override fun getLayoutId() = R.layout.activity_main

    override fun initData() {
        drawer = findViewById(R.id.drawer)
        drawer.addDrawerListener(DrawerToggleListener(this, drawer))
        findViewById<TextView>(R.id.drawer_orders).setOnClickListener { drawer.closeDrawers(); selectTab(2) }
        findViewById<TextView>(R.id.drawer_login).setOnClickListener { drawer.closeDrawers(); openIfLoggedIn(null) }
        loadHomePopup()
        updateUserState(true)
    }

    override fun initListeners() {
        tabViews.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener { selectTab(index) } }
    }

    override fun onResume() {
        super.onResume()
        selectTab(tabIndex)
    }

    fun selectTab(index: Int) {
        tabIndex = index
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEach { fragment -> fragment?.let { transaction.hide(it) } }
        val fragment = fragments[index] ?: createTab(index).also {
            fragments[index] = it
            transaction.add(R.id.main_container, it, "tab$index")
        }
        transaction.show(fragment).commitAllowingStateLoss()
        tabViews.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == index }
    }

    private fun createTab(index: Int): Fragment = when (index) {
        1 -> DraftsFragment()
        2 -> OrderActivity()
        3 -> InformationFragment()
        4 -> MineFragment()
        5 -> MainPhotoFragment()
        else -> MainFragment()
    }

    fun openMenu() {
        drawer.openDrawer(GravityCompat.START)
    }

    /** Shows the user's state in the drawer; [refresh] loads the account's connection for a held token. */
    fun updateUserState(refresh: Boolean) {
        findViewById<TextView>(R.id.drawer_login).text =
            getString(if (isLoggedIn()) R.string.logged_in else R.string.login_now)
        if (refresh && !SharedPreferenceHelper.isTokenEmpty()) {
            accountManager.get().fetchConnection()
        }
    }

    /** Logged in as the Mine tab counts it: a token, and an account connection with a purse. */
    private fun isLoggedIn() = !SharedPreferenceHelper.isTokenEmpty() &&
        accountManager.get().rechargeInfo?.let { gson.fromJson(it, ConnectionResult::class.java).purse } != null

    /** As the Mine tab: a logged-out user logs in first, else [intent] opens; the login itself ([intent] null) says 已登录. */
    fun openIfLoggedIn(intent: Intent?) {
        if (!isLoggedIn()) {
            intent?.let { Toasts.showShort(getString(R.string.mine_login_first)) }
            startOneKeyLogin()
        } else if (intent != null) {
            startIntent(intent)
        } else {
            Toasts.showShort(getString(R.string.logged_in))
        }
    }

    fun applyConfigs(configs: Configs) {
        LogUtil.d("configs: ${configs.banners?.size}")
        updateUserState(false)
    }

    fun mPhoneNumberAuthHelper(): PhoneNumberAuthHelper? = authHelper

    fun currentPopupDialog(): Dialog? = popupDialog

    /** One-click login needs the carrier's service; without it the phone-number login opens. */
    fun startOneKeyLogin() {
        authHelper = PhoneNumberAuthHelper.getInstance(this)
        if (authHelper?.checkEnvAvailable() == true) {
            isLoginPageVisible = true
            isAuthFlowActive = true
        } else {
            startPhoneLogin()
        }
    }

    fun startPhoneLogin() {
        startIntent(Intent(this, OauthActivity::class.java))
    }

    fun startQqLogin() {
        startIntent(Intent(this, OauthActivity::class.java).putExtra("type", "qq"))
    }

    /** Pop-up links: type 0 opens a web page, type 1 a page of the app's web view. */
    fun openTypedPage(type: Int, link: String) {
        popupDialog?.dismiss()
        if (type == 0) showUrl(link) else showUrlWithWebView(link)
    }

    fun openTypedPageOne(type: Int, link: String) = openTypedPage(type, link)

    private fun loadHomePopup() {
        disposable.add(networkService.getActivityHome()
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ showHomePopup(it) }, { LogUtil.e(it) }))
    }

    private fun showHomePopup(home: HomeActivity) {
        // A pop-up once closed is stored under its key and not shown again.
        if (home.imageUrl.isNullOrEmpty() || SharedPreferenceHelper.getString(home.popupKey ?: "openschool").isNotEmpty()) return
        val dialog = Dialog(this, R.style.normal_dialog)
        dialog.setContentView(R.layout.dialog_home_popup)
        val image = dialog.findViewById<ImageView>(R.id.popup_image)
        Glide.with(this).load(home.imageUrl).into(image)
        val open = if (home.type == 1) TypeOneOpenAction(this, home) else TypeZeroOpenAction(this, home)
        image.setOnClickListener { open() }
        dialog.findViewById<View>(R.id.popup_close).setOnClickListener { PopupDismissAction(home, this)() }
        popupDialog = dialog
        dialog.show()
    }

    companion object {
        /** The tab shown when the main screen comes to the front. */
        var tabIndex = 0
    }
}
