/*
 * Shows the logged-in account on the "mine" tab and sends each entry to its screen, first asking
 * for a login where the entry needs one. The fragment calls refresh on resume and each time the
 * tab is shown again. refresh puts the cached account on screen, registers the fragment as the
 * account manager's RechargeListener, asks the manager for the connection, and requests the order
 * count. The account arrives through onResult and is stored in connection by showUser; every login
 * check reads connection's purse. The listener registered in refresh is removed in onDestroyView.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ConnectionResult
import com.cymezo.idpicture.bean.order.GetOrdersResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.BaseFragment
import com.cymezo.idpicture.ui.activity.batchwork.BatchMultiProcessActivity
import com.cymezo.idpicture.ui.activity.discounts.DiscountMainActivity
import com.cymezo.idpicture.ui.activity.feedback.FeedbackActivity
import com.cymezo.idpicture.ui.activity.invoice.InvoiceActivity
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.recharge.PurseLogActivity
import com.cymezo.idpicture.ui.activity.recharge.RechargeActivity
import com.cymezo.idpicture.ui.activity.setting.SettingActivity
import com.cymezo.idpicture.ui.activity.services.FaqActivity
import com.cymezo.idpicture.ui.activity.share.ShareRecommendActivity
import com.cymezo.idpicture.ui.dialog.InputDialog
import com.cymezo.idpicture.util.AccountManager
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.MediaStoreUtils
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import kotlinx.android.synthetic.main.fragment_mine.*

/**
 * The "mine" tab: the account (nickname, balance), its entries (orders, top-up, batch work,
 * feedback, common questions, invoices, coupons, invite, settings) and the way to log in.
 */
class MineFragment : BaseFragment(), AccountManager.RechargeListener {

    var isAgreementChecked = false
    // Set true, together with isOauthPageVisible, by startAgreementLogin when the carrier
    // environment check passes.
    var isAuthLoading = false
    var isOauthPageVisible = false
    // Obtained again at each startAgreementLogin call.
    var authHelper: PhoneNumberAuthHelper? = null

    // The account last passed to showUser. A null purse means this screen treats the user as
    // logged out.
    private var connection: ConnectionResult? = null
    // Stored by setPickType. onActivityResult only acts when it is 2.
    private var pickType = 0

    val baseActivity: BaseActivity
        get() = activity

    override val context2: Context
        get() = activity

    override fun showMessage(message: String) = activity.showMessage(message)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateView(inflater, container, R.layout.fragment_mine)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        nickname.setOnThrottledClickListener {
            // Without a purse the tap starts a login; with one it opens the rename dialog.
            if (connection?.purse == null) startAgreementLogin() else showNicknameDialog()
        }
        balance.setOnThrottledClickListener { openIfLoggedIn(Intent(activity, RechargeActivity::class.java)) }
        purseLog.setOnThrottledClickListener {
            // The purse id is read before openIfLoggedIn checks the login. When logged out, the 0
            // fallback only goes into an intent that is then dropped.
            openIfLoggedIn(Intent(activity, PurseLogActivity::class.java).putExtra("purse id", connection?.purse?.id ?: 0))
        }
        buyCard.setOnThrottledClickListener { openIfLoggedIn(Intent(activity, BuyCardActivity::class.java)) }
        // Switches the host MainActivity to tab index 2 instead of opening a screen. It does
        // nothing under any other host.
        orders.setOnThrottledClickListener { (activity as? MainActivity)?.selectTab(2) }
        batch.setOnThrottledClickListener {
            // Asks for read access under request code 1003, passing the actions for each outcome
            // and the rationale text.
            activity.permissionHelper.request(
                1003, Manifest.permission.READ_EXTERNAL_STORAGE,
                PickPhotoAction(this), EmptyAction, ReadPermissionTipAction(this),
                getString(R.string.permission_read)
            )
        }
        // Feedback, FAQ, invoice and settings open without any login check.
        feedback.setOnThrottledClickListener { activity.startIntent(Intent(activity, FeedbackActivity::class.java)) }
        faq.setOnThrottledClickListener { activity.startIntent(Intent(activity, FaqActivity::class.java)) }
        invoice.setOnThrottledClickListener { activity.startIntent(Intent(activity, InvoiceActivity::class.java)) }
        coupons.setOnThrottledClickListener { openIfLoggedIn(Intent(activity, DiscountMainActivity::class.java)) }
        invite.setOnThrottledClickListener { openIfLoggedIn(Intent(activity, ShareRecommendActivity::class.java)) }
        setting.setOnThrottledClickListener { activity.startIntent(Intent(activity, SettingActivity::class.java)) }
        qrCode.setOnLongClickListener {
            // The QR image is decoded on each long press, before the permission result is known.
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.mine_qr_code)
            activity.permissionHelper.request(
                1004, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                SaveBitmapAction("227", this, bitmap), DismissAction, IgnoreAction,
                getString(R.string.mine_permission_save)
            )
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    // A hidden fragment does not get onResume when it is shown again, so showing the tab refreshes
    // here.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachListener in refresh, so callbacks stop once the views are gone.
        baseActivity.accountManager.get().detachListener(this, activity)
    }

    private fun refresh() {
        // Callbacks can arrive while the fragment is detached or has no view, and refresh then
        // does nothing.
        if (activity == null || view == null) return
        // When the token is empty this also sets connection to null, because showUser stores what
        // it shows.
        showUser(if (SharedPreferenceHelper.isTokenEmpty()) null else connection)
        // With no token there is nothing to fetch, and the listener is not attached.
        if (SharedPreferenceHelper.isTokenEmpty()) return
        baseActivity.accountManager.get().attachListener(this, activity)
        // The account comes back through the RechargeListener callbacks below.
        baseActivity.accountManager.get().fetchConnection(false, true)
        // The observer adds itself to the fragment's disposables when subscribed.
        baseActivity.networkService().getStorageOrders(1, 1, null)
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe(OrdersObserver(this, disposable))
    }

    // When logged out, shows a toast and starts a login; the intent is not kept for after the
    // login.
    private fun openIfLoggedIn(intent: Intent) {
        if (connection?.purse == null) {
            Toasts.showShort(getString(R.string.mine_login_first))
            startAgreementLogin()
        } else {
            activity.startIntent(intent)
        }
    }

    private fun showUser(result: ConnectionResult?) {
        // Called for both logged-in and logged-out states, so connection always matches the
        // screen.
        connection = result
        val purse = result?.purse
        if (purse == null) {
            nickname.text = getString(R.string.login_now)
            // Logged out shows a balance of 0 cents through the same formatter.
            balance.text = getString(R.string.mine_balance, FormatUtil.formatCentsToYuan(0, false))
        } else {
            // A null or empty nickname falls back to the placeholder string.
            nickname.text = purse.nickname?.takeIf { it.isNotEmpty() } ?: getString(R.string.mine_no_nickname)
            balance.text = getString(R.string.mine_balance, FormatUtil.formatCentsToYuan(purse.balance.toLong(), false))
        }
    }

    private fun showNicknameDialog() {
        // The dialog is prefilled with the current nickname, or left empty when there is none.
        val current = connection?.purse?.nickname ?: ""
        InputDialog(activity).apply {
            setListener(NicknameInputListener(current, this@MineFragment))
            show()
            setTitleText(getString(R.string.mine_change_nickname))
            setLabels(current, getString(R.string.mine_cancel), getString(R.string.mine_confirm))
            // Caps the new nickname at 12 characters.
            setMaxLength(12)
        }
    }

    /** The one-click login sheet needs the carrier's service; without it the phone login opens. */
    fun startAgreementLogin() {
        authHelper = PhoneNumberAuthHelper.getInstance(activity)
        // When the environment check passes, only the two flags are set here; otherwise the phone
        // login screen opens.
        if (authHelper?.checkEnvAvailable() == true) {
            isOauthPageVisible = true
            isAuthLoading = true
        } else {
            startAltLogin()
        }
    }

    fun startAltLogin() {
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }

    fun startOtherLogin() {
        // Opens the same OauthActivity as startAltLogin, with "type" set to "qq".
        activity.startIntent(Intent(activity, OauthActivity::class.java).putExtra("type", "qq"))
    }

    fun saveNickname(nickname: String) {
        baseActivity.accountManager.get().updateNickname(nickname)
    }

    fun showOrders(result: GetOrdersResult) {
        // Shows the total order count, taken from the one-item page requested in refresh.
        t2.text = getString(R.string.mine_order_count, result.pages.total)
    }

    fun setPickType(type: Int) {
        pickType = type
    }

    fun saveBitmap(bitmap: Bitmap) {
        // Each save gets a new file name built from the current time in milliseconds.
        MediaStoreUtils.saveImage(activity, bitmap, "证件照", "qr_${System.currentTimeMillis()}.jpg")
        Toasts.showShort(getString(R.string.mine_saved))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful batch pick (pickType 2) that returned data goes on.
        if (resultCode != Activity.RESULT_OK || data == null || pickType != 2) return
        val images = data.getStringArrayListExtra("select_result") ?: return
        // The whole selection is passed as "imgspath", and its first path as "path".
        activity.startIntent(
            Intent(activity, BatchMultiProcessActivity::class.java)
                .putStringArrayListExtra("imgspath", images)
                .putExtra("path", images.first())
        )
    }

    // type is ignored. Gson returns null for a null string, which shows the logged-out state.
    override fun onResult(type: Int, rechargeInfo: String?) {
        if (view == null) return
        showUser(gson.fromJson(rechargeInfo, ConnectionResult::class.java))
    }

    // A rejected session shows the logged-out placeholders and clears connection.
    override fun onUnauthorized() {
        if (view != null) showUser(null)
    }

    override fun onError2() {
    }

    override fun onCancelled() {
        if (view != null) showUser(null)
    }
}
