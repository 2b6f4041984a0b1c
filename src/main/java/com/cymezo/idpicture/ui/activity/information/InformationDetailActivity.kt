/*
 * Displays one information article in an edge-to-edge WebView with a custom action bar, an
 * animated progress bar and sharing to QQ and WeChat. initData resolves the article id from a
 * deep-link query parameter or from intent extras, builds an absolute URL in the url field and
 * calls loadContent. loadContent either shows the network-error empty view with a retry, or
 * configures the WebView and loads the page. The WebChromeClient passes load progress to
 * updateProgress, which animates the bar and hides it at 100. The share actions and the hint click
 * read the same url field, so they depend on initData having filled it.
 */
package com.cymezo.idpicture.ui.activity.information

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.global.GlobalConfig
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.webinfo.WebInfoWebViewClient
import com.cymezo.idpicture.ui.dialog.ShareDialog2
import com.cymezo.idpicture.util.Clicks
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.EmptyView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent

class InformationDetailActivity : BaseActivity() {

    /**
     * Holds the raw article id first, then the full page URL once initData has resolved it; the
     * share actions append a query suffix to it.
     */
    private var url: String? = ""
    private var title: String? = ""
    /**
     * Title and content come only from intent extras and are used as the share title and summary.
     */
    private var content: String? = ""
    private lateinit var progressAnimator: ObjectAnimator

    override fun getLayoutId(): Int {
        return R.layout.activity_information_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 全屏显示，但保留状态栏和导航栏
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Clearing translucent status while drawing bar backgrounds lets the transparent
        // statusBarColor below take effect over the page content.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.statusBarColor = Color.argb(0, 0, 0, 0)

        // 处理系统窗口内嵌和安全区域
        val root = findViewById<ConstraintLayout>(R.id.root)
        // Because the layout draws under the status bar, the action bar gets top padding equal to
        // the status bar inset. Consuming the insets stops child views from applying them a second
        // time.
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val insetsBars: WindowInsetsCompat = insets
            findViewById<RelativeLayout>(R.id.action_bar).setPadding(0, insetsBars.systemWindowInsetTop, 0, 0)
            insets.consumeSystemWindowInsets()
        }
    }

    override fun initData() {
        super.initData()

        findViewById<WebView>(R.id.webView).setBackgroundColor(0) // 设置背景色
        findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE // 初始时隐藏
        // A deep link carries the id as the article_id query parameter. Otherwise the id comes
        // from the inforId int extra, where a missing extra becomes "0".
        val data: Uri? = this.intent.data
        if (data != null) {
            url = data.getQueryParameter("article_id")
        } else {
            title = intent.getStringExtra("title")
            content = intent.getStringExtra("content")
            url = this.intent.getIntExtra("inforId", 0).toString()
        }

        // A missing id, either "0" from the extra or a null or empty query parameter, closes the
        // screen before anything is loaded.
        if (url == "0" || url.isNullOrEmpty()) {
            finish()
        } else {
            url = GlobalConfig.baseUrl() + url
            val uri = Uri.parse(url)
            if (uri.scheme == null) {
                url = "https://" + url!!
            }
            loadContent()
        }
    }

    override fun initListeners() {
        super.initListeners()
        // A tap on the hint text reloads the current URL in the WebView.
        findViewById<TextView>(R.id.hint).setOnThrottledClickListener {
            SensorsDataAutoTrackHelper.loadUrl(findViewById<WebView>(R.id.webView), url!!)
        }


        findViewById<ImageView>(R.id.back).setOnThrottledClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.share).setOnThrottledClickListener {
            recordClick("199")

            val shareDialog = ShareDialog2(this)
            // For QQ, the elvis fallbacks apply only when title or content is null, which happens
            // when the intent lacked those extras.
            shareDialog.qqAction = {
                Tencent.setIsPermissionGranted(true)
                val tencent = App.instance.appComponent.tencent
                val qParams =
                    Bundle()
                qParams.putInt(
                    "req_type",
                    1
                )
                qParams.putString(
                    "title",
                    title
                        ?: "智能证件照App"
                )
                qParams.putString(
                    "summary",
                    content
                        ?: "拍好看又专业的证件照就用智能证件照App！"
                )
                qParams.putString(
                    "targetUrl",
                    url!! + "&isH5=true"
                )
                tencent.shareToQQ(
                    this,
                    qParams,
                    null
                )
            }
            // Both WeChat targets use shareToWeChat and differ only in the scene value passed to
            // the SDK.
            shareDialog.wechatAction = { shareToWeChat(0) }
            shareDialog.wechatcircleAction = {
                shareToWeChat(
                    1
                )
            }

            shareDialog.cancelAction = {
                recordClick("200")
            }
            shareDialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WebView>(R.id.webView).onPause()
        findViewById<WebView>(R.id.webView).destroy()
    }

    /**
     * Back steps through the WebView's history first. Only when no history is left does it start
     * the main activity and close this one.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            startMainActivity()
            finish()
        }
    }

    /**
     * Also used as the retry action of the empty view, so it can run again after a failed start.
     */
    private fun loadContent() {
        if (HttpErrorHandler.isNoNetwork()) {
            Toasts.showShort(applicationContext.getString(R.string.no_internet))
            showNoInternetState()
        } else {
            hideEmptyState()
            val finalUrl = url!!
            setupWebView(finalUrl)
        }
    }

    private fun updateProgress(progress: Int) {
        // Any running animation is cancelled so that two animators never drive the bar at the same
        // time. A cancelled animator still reports onAnimationEnd to its listener.
        if (::progressAnimator.isInitialized) {
            progressAnimator.cancel()
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val currentProgress =
            findViewById<ProgressBar>(R.id.progressBar).progress

        // The duration scales with the distance to cover and shrinks as the target nears 100,
        // using integer division. For example, from 10 to 50 it is 40 * (50/20 + 2) * 3 = 40 * 4 *
        // 3 = 480 ms, and from 80 to 100 it is 20 * 2 * 3 = 120 ms.
        var duration = (progress - currentProgress) *
                ((100 - progress) / 20 + 2) * 3

        // A target below the current value gives a negative product, which is clamped to an
        // instant jump.
        if (duration < 0) {
            duration = 0
        }

        progressAnimator = ObjectAnimator.ofInt(
            findViewById<ProgressBar>(R.id.progressBar),
            "progress",
            currentProgress,
            progress
        ).setDuration(duration.toLong())

        // This must run after progressAnimator is assigned, because the listener is attached to
        // the new instance.
        addProgressListener()

        progressAnimator.interpolator = AccelerateDecelerateInterpolator()
        progressAnimator.start()
    }


    private fun addProgressListener() {
        progressAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The bar hides only when an animation finishes at 100. Listeners are removed so
                // that the finished animator does not act again.
                if (findViewById<ProgressBar>(R.id.progressBar).progress == 100) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    progressAnimator.removeAllListeners()
                }
            }
        })
    }

    private fun shareToWeChat(scene: Int) {
        val api: IWXAPI = iwxapi
        IntentUtil.shareWebPage(
            api, scene, title ?: "智能证件照App！", "${url!!}&isH5=true",
            content ?: "拍好看又专业的证件照就用智能证件照App！"
        )
    }

    private fun hideEmptyState() {
        findViewById<TextView>(R.id.hint).visibility = View.GONE
        findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
    }

    private fun showNoInternetState() {
        // The hint text is set to the no-internet message, but the hint stays hidden. The empty
        // view's network-error state is what the user sees.
        findViewById<TextView>(R.id.hint).text =
            getString(R.string.web_info_no_internet)
        findViewById<TextView>(R.id.hint).visibility = View.GONE

        findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
        findViewById<EmptyView>(R.id.emptyView).showNetworkError { loadContent() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(finalUrl: String) {
        // The chrome client forwards each progress update to the bar animation and copies the page
        // title into the activity title.
        findViewById<WebView>(R.id.webView)
            .setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    updateProgress(newProgress)
                }

                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    setTitle(view.getTitle())
                }
            })

        findViewById<WebView>(R.id.webView)
            .setWebViewClient(createWebViewClient())
        // Download links are not handled in the WebView. Each one is passed to an ACTION_VIEW
        // intent so another app can open it.
        findViewById<WebView>(R.id.webView)
            .setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(
                    url: String,
                    userAgent: String,
                    contentDisposition: String,
                    mimetype: String,
                    contentLength: Long
                ) {
                    startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
                }
            })
        findViewById<WebView>(R.id.webView).visibility = View.VISIBLE

        val settings =
            findViewById<WebView>(R.id.webView).settings
        settings.setJavaScriptEnabled(true)
        // Caching is off, so each load fetches the page again, while DOM storage and database
        // support are on for page scripts.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        settings.setDatabaseEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        settings.setMixedContentMode(
            WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        )

        // The hook runs after the base settings, so any settings it changes take priority over the
        // defaults above.
        configureWebSettings()

        LogUtil.d(finalUrl + " " + settings.getUserAgentString())

        // The page loads through the SensorsData helper rather than calling loadUrl directly, and
        // the URL is then recorded with Clicks.
        SensorsDataAutoTrackHelper.loadUrl(
            findViewById<WebView>(R.id.webView),
            finalUrl
        )
        Clicks.record(finalUrl)
    }

    /**
     * Supplies the WebViewClient for the page. The default passes a no-op callback to
     * WebInfoWebViewClient.
     */
    protected open fun createWebViewClient(): WebInfoWebViewClient {
        return WebInfoWebViewClient(this) { }
    }

    protected open fun configureWebSettings() {
    }
}
