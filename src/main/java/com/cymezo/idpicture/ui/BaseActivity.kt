/*
 * Provides a shared base for the app's screens, handling layout setup, dependency injection,
 * dialogs, screen transitions, permissions and RxJava subscription cleanup. In onCreate the layout
 * is inflated, fields are injected, views are bound, and then the subclass hooks initData and
 * initListeners run in that order. The progress, image and alert dialogs are each created once,
 * reused on later calls, and dismissed in onDestroy. Navigation helpers start the next screen and
 * then set a fade transition, and the finishing variants also close the current screen. The
 * disposable container is created on demand, can be recreated after disposal, and is disposed when
 * the activity is destroyed.
 */
package com.cymezo.idpicture.ui

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.InflateException
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

import butterknife.ButterKnife

import com.google.gson.Gson
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.NetworkService
import com.cymezo.idpicture.ui.activity.SplashActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.webinfo.PhotoWebActivity
import com.cymezo.idpicture.ui.dialog.ImageDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.AccountManager
import com.cymezo.idpicture.util.AnimationUtil
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.OnlineConfig
import com.cymezo.idpicture.util.PermissionHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.TokenLoader
import com.cymezo.idpicture.util.getColorCompat
import com.tencent.mm.opensdk.openapi.IWXAPI

import dagger.Lazy

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Created lazily by createProgressDialog and reused; showLoading, dismissLoading and onDestroy
     * all read it.
     */
    private var dialog: ProgressDialog? = null

    /**
     * Built once by showOneButtonDialog; later showAlert calls change its title and message
     * instead of building a new dialog.
     */
    private var oneButtonDialog: AlertDialog? = null
    private var imageDialog: ImageDialog? = null
    /**
     * Assigned in onCreate only after the layout inflates, so onRequestPermissionsResult and
     * requestReadStoragePermission depend on onCreate having got that far.
     */
    lateinit var permissionHelper: PermissionHelper
    private var disposables: CompositeDisposable? = null

    @Inject
    lateinit var accountManager: Lazy<AccountManager>

    @Inject
    override lateinit var networkService: NetworkService
    @Inject
    override lateinit var gson: Gson
    @Inject
    protected lateinit var tokenLoader: Lazy<TokenLoader>
    @Inject
    lateinit var iwxapi: IWXAPI


    protected abstract fun getLayoutId(): Int

    protected open fun initListeners() {}

    protected open fun initData() {}

    protected open fun onPermissionReady() {}

    /**
     * A disposed CompositeDisposable disposes anything added to it right away, so a fresh
     * container replaces a null or already disposed one before it is returned.
     */
    override val disposable: CompositeDisposable
        get() {
            if (disposables == null || disposables!!.isDisposed) {
                disposables = CompositeDisposable()
            }
            return disposables!!
        }

    override val context2: Context
        get() = this

    /**
     * Dismissal goes through dismissLoading, which posts its checks to the UI thread, so any old
     * dialog may close after the new one has been assigned; the new dialog starts with the default
     * loading_data message.
     */
    protected fun createProgressDialog() {
        dismissLoading()
        dialog = ProgressDialog(this, R.style.ProgressDialogTheme).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(getString(R.string.loading_data))
        }
    }

    protected fun animateView(view: View) {
        AnimationUtil.fadeIn(view, 500)
    }


    fun setStatusBarColor2(@ColorInt color: Int) {
        window.statusBarColor = color
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and out of non-secure displays.
     */
    protected fun setSecureWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun setTextDrawable(@DrawableRes resId: Int, view: TextView, @ColorRes tintColor: Int?) {
        val textDrawable = loadTintedDrawable(resId, tintColor)
        view.setCompoundDrawablesWithIntrinsicBounds(textDrawable, null, null, null)
    }

    /**
     * Fails with a RuntimeException when the resource id does not resolve; with a null tintColor
     * the mutated drawable is returned untinted.
     */
    private fun loadTintedDrawable(@DrawableRes resId: Int, @ColorRes tintColor: Int?): Drawable {
        val drawable = AppCompatResources.getDrawable(context(), resId)
        if (drawable == null) {
            throw RuntimeException("drawable not found")
        }

        // mutate gives this drawable its own state, so the tint does not reach other users of the
        // same resource.
        val tintDrawable = drawable.mutate()
        if (tintColor != null) {
            DrawableCompat.setTint(
                tintDrawable!!,
                getColorCompat(tintColor))
        }
        return tintDrawable
    }

    fun showImageDialog(imageRes: Int, text: String) {
        if (imageDialog == null) {
            imageDialog = ImageDialog(this)
        }
        imageDialog!!.showImage(imageRes, text)
    }

    /**
     * Shows the image dialog with the R.drawable.making image and the message as its text; the
     * work is posted to the UI thread so callers on any thread can use it.
     */
    override fun showMessage(message: String) {
        runOnUiThread { showImageDialogOnUi(this, message) }
    }


    /**
     * A null App.instance.currentSpec sends the user back to the splash screen and finishes this
     * one; callers must stop their own work when this returns false.
     */
    fun ensureLoggedIn(): Boolean {
        if (App.instance.currentSpec == null) {
            restartToSplash()
            return false
        }
        return true
    }

    fun restartToSplash() {
        startActivityAndFinish(SplashActivity::class.java)
        clearTransition()
    }


    /**
     * A null or blank text keeps the dialog's current message, so the first call with an empty
     * text shows the default loading_data string.
     */
    fun showLoading(text: String?, cancelable: Boolean) {
        if (dialog == null) {
            createProgressDialog()
        }
        if (!text.isNullOrBlank()) {
            dialog!!.setMessage(text)
        }
        dialog!!.setCancelable(cancelable)
        showProgressDialog()
    }


    override fun dismissLoading() {
        // The isShowing check and the dismiss are both posted to the UI thread.
        runOnUiThread {
            if (dialog?.isShowing == true) {
                dismissProgressDialog(this)
            }
            if (imageDialog?.isShowing == true) {
                dismissImageDialog(this)
            }
        }
    }

    /**
     * The show is skipped while the activity is finishing, but the title and message are still
     * stored for the next call.
     */
    fun showAlert(title: CharSequence, message: CharSequence?) {
        if (oneButtonDialog == null) {
            showOneButtonDialog(title, message)
        } else {
            oneButtonDialog!!.setTitle(title)
            oneButtonDialog!!.setMessage(message)
        }
        if (!isFinishing) {
            oneButtonDialog!!.show()
        }
    }

    private fun showOneButtonDialog(title: CharSequence, message: CharSequence?) {
        oneButtonDialog = AlertDialog.Builder(this)
            .setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).create()
    }

    /**
     * Dialog.show can throw at runtime, for example when the activity's window is no longer valid,
     * so the error is logged and the call returns without showing anything.
     */
    private fun showProgressDialog() {
        if (!isFinishing) {
            try {
                dialog!!.show()
            } catch (e1: RuntimeException) {
                LogUtil.e(e1)
            }
        }
    }

    /**
     * A title containing either of the two keywords opens the save settings screen, and any other
     * title opens the app settings screen. The negative button calls onPermissionReady so the
     * subclass can continue without the permission.
     */
    fun showPermissionSettingDialog(title: String) {
        TwoButtonAlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.to_setting)) {
                if (title.contains("保存") || title.contains("save")) {
                    IntentUtil.openSaveSettings(this)
                } else {
                    IntentUtil.openAppSettings(this)
                }
            }
            .setTitle(title)
            .setNegativeButton(null) { onPermissionReady() }
            .create().show()
    }

    /**
     * With CLEAR_TOP plus SINGLE_TOP, an instance of clazz already in the task has the screens
     * above it cleared and receives the intent in onNewIntent instead of being recreated. The exit
     * transition is set after startIntent's enter transition, and then this screen finishes.
     */
    fun startActivityAndFinish(clazz: Class<out BaseActivity>) {
        Intent(this, clazz).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }.also {
            startIntent(it)
        }
        applyExitTransition()
        finish()
    }

    fun startMainActivity() {
        startActivityAndFinish(MainActivity::class.java)
    }

    fun startIntent(intent: Intent) {
        startActivity(intent)
        applyEnterTransition()
    }

    fun startIntentForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
        applyEnterTransition()
    }


    /**
     * Adds the tel: scheme only when it is missing, so "12345" becomes "tel:12345" and "tel:12345"
     * is left as it is. A device with no dialer shows a toast instead of crashing.
     */
    fun dialPhone(number: String) {
        try {
            val tel = if (number.startsWith("tel:")) number else "tel:$number"
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse(tel)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(dialIntent)
        } catch (e: ActivityNotFoundException) {
            Toasts.showShort(getString(R.string.no_call_app))
        }
    }

    /**
     * Opens the chat page in PhotoWebActivity with the web view flag set and an empty "from"
     * value.
     */
    fun openOnlineService() {
        Intent(this, PhotoWebActivity::class.java)
            .putExtra(
                "url",
                "https://cschat.antcloud.com.cn/index.htm?tntInstId=YOUR_TNT_INST_ID&scene=YOUR_SCENE_ID")
            .putExtra("OPEN_WITH_WEB_VIEW", true)
            .putExtra("from", "")
            .putExtra("detail", "在线客服")
            .also { startIntent(it) }
    }

    /**
     * The "webtitle" extra is added only for a non-empty title, so the receiving screen sees no
     * such key when the title is absent.
     */
    private fun showUrl(
        url: String, openWithWebView: Boolean,
        from: String = "", title: String? = null
    ) {
        val webPage = Intent(this, PhotoWebActivity::class.java)
        webPage.putExtra("url", url)
        webPage.putExtra("OPEN_WITH_WEB_VIEW", openWithWebView)
        webPage.putExtra("from", from)
        if (!title.isNullOrEmpty()) {
            webPage.putExtra("webtitle", title)
        }
        startIntent(webPage)
    }

    /**
     * A blank value from OnlineConfig falls back to the fixed number written here.
     */
    fun callServicePhone() {
        dialPhone(
            OnlineConfig.getCustomerService(this).takeIf { it.isNotBlank() } ?:
            "13800000000")
    }

    /**
     * A null or empty url does nothing; a valid one opens PhotoWebActivity with OPEN_WITH_WEB_VIEW
     * set to false.
     */
    fun showUrl(url: String?, title: String? = null) {
        if (!url.isNullOrEmpty()) {
            showUrl(url, false, title = title)
        }
    }

    fun showUrlWithWebView(url: String, from: String = "", title: String? = null) {
        showUrl(url, true, from, title)
    }

    /**
     * Passing 0 for both animations turns off the transition for the screen change that is
     * pending.
     */
    fun clearTransition() {
        overridePendingTransition(0, 0)
    }


    /**
     * Calls finish before setting the exit animation, because overridePendingTransition applies to
     * the screen change that was just requested.
     */
    override fun onBackPressed() {
        finish()
        applyExitTransition()
    }

    fun applyEnterTransition() {
        overridePendingTransition(R.anim.anim_enter_fade_in, R.anim.anim_enter_fade_out)
    }

    fun applyExitTransition() {
        overridePendingTransition(R.anim.anim_exit_fade_in, R.anim.anim_exit_fade_out)
    }

    /**
     * Sends the back key to onBackPressed and returns true so the framework does not handle the
     * key a second time.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, keyEvent)
    }

    /**
     * A layout id of 0 lets a subclass skip setContentView. An inflation failure finishes the
     * activity, and onCreate then returns before injection.
     */
    private fun setContentLayout() {
        val layoutId = getLayoutId()
        if (layoutId == 0) {
            return
        }
        try {
            setContentView(layoutId)
        } catch (e1: InflateException) {
            LogUtil.e(e1)
            finish()
        }

    }


    /**
     * Shows the non-cancelable progress dialog with this text, not a toast; the work is posted to
     * the UI thread.
     */
    override fun showToast(text: String) {
        runOnUiThread { showLoadingOnUi(this, text) }
    }

    private fun dismissProgressDialog(activity: BaseActivity) {
        activity.dialog!!.dismiss()
    }

    private fun dismissImageDialog(activity: BaseActivity) {
        activity.imageDialog!!.dismiss()
    }

    private fun showImageDialogOnUi(activity: BaseActivity, text: String) {
        activity.showImageDialog(R.drawable.making, text)
    }

    private fun showLoadingOnUi(activity: BaseActivity, text: String) {
        activity.showLoading(text, false)
    }


    /**
     * The layout must be set before ButterKnife.bind so the bound views exist. Returning early
     * when finishing leaves the injected fields and permissionHelper uninitialized, so none of the
     * later steps may run in that case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout()
        if (isFinishing) {
            return
        }
        App.instance.appComponent.inject(this)
        ButterKnife.bind(this)
        permissionHelper = PermissionHelper(this)
        initData()
        initListeners()
    }

    /**
     * Returns 20 when the platform dimension cannot be found. Otherwise the pixel height is passed
     * through AppUtil.pxToDp, so both results are meant as dp values.
     */
    fun getStatusBarHeight(): Int {
        var statusBarHeight = 20
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            val heightPx: Int = resources.getDimensionPixelSize(resourceId)
            statusBarHeight = AppUtil.pxToDp(this, heightPx.toFloat())
        }
        return statusBarHeight
    }

    /**
     * Dismissing the dialogs here keeps them from outliving the activity's window, and disposing
     * the container cancels any subscriptions still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        imageDialog?.dismiss()
        oneButtonDialog?.dismiss()
        if (disposables?.isDisposed == false) {
            disposables!!.dispose()
        }
    }

    override fun gson(): Gson = gson

    override fun networkService(): NetworkService = networkService

    override fun context(): BaseActivity = this

    override fun showToastRes(@StringRes resId: Int) {
        showToast(App.instance.getString(resId))

    }


    /**
     * Passes the result on to permissionHelper, which matches it to the request code used when the
     * request was made.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.handleResult(requestCode, grantResults, permissions)
    }


    fun requestReadStoragePermission() {
        // Code.READ is the request code that handleResult matches when the result comes back.
        permissionHelper.request(
            PermissionHelper.Code.READ,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            { pickImage() },
            {},
            {
                // The same permission_read text is used as the settings dialog title, which sends
                // the user to the app settings screen unless the text contains one of the save
                // keywords.
                showPermissionSettingDialog(getString(R.string.permission_read))
            },
            getString(R.string.permission_read))
    }

    /**
     * The chosen image comes back in onActivityResult under request code 26. Any failure to start
     * the picker is logged and shown to the user as a short toast of the exception message.
     */
    private fun pickImage() {
        val pictureIntent =
            Intent()
                .setAction(Intent.ACTION_PICK)
                .setType("image/*")

        try {
            startActivityForResult(pictureIntent, 26)
        } catch (e: Exception) {
            LogUtil.d(e.message)
            Toasts.showShort(e.message.toString())
        }
    }

    /**
     * The empty text leaves the dialog's current message in place and makes the dialog
     * non-cancelable.
     */
    fun showEmptyLoading() {
        showToast("")
    }


    /**
     * When no spec is stored, the ensureLoggedIn call has already started the return to the splash
     * screen, and a default spec is returned so callers still get a non-null value.
     */
    val currentSpec: PhotoSpec
        get() {
            var spec = App.instance.currentSpec
            spec = if (ensureLoggedIn()) {
                spec!!
            } else {
                PhotoSpec.defaultSpec()
            }

            return spec
        }

    /**
     * Returns the current container without creating one, so the result is null before the first
     * use of the disposable property.
     */
    fun peekDisposables(): CompositeDisposable? = disposables

}
