/*
 * Shows the share center web page in a WebView and joins it to native callbacks. After the view is
 * inflated, onActivityCreated sets up the WebView, adds the "shareCenter" JavaScript object and
 * loads the page with the app key, track and back flag. onResume fills the shared CallbackHolder
 * slots so later auth results reach this page, and onDestroyView empties those slots and the
 * ShareCallbackHolder slots. The hosting activity uses canGoBack2 and goBack2 to step back through
 * the page history.
 */
package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.R
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.Fragment
import share.bridge.JsShareBridge
import bridge.ShareConfig
import callback.CallbackHolder
import callback.ShareCallbackHolder
import network.NetworkUtils
import org.json.JSONObject
import web.ShareWebChromeClient

class ShareCenterFragment : Fragment() {


    companion object {

        fun newInstance(): ShareCenterFragment {
            return ShareCenterFragment()
        }

    }

    /**
     * Needs the inflated view and an attached activity, since both are read with !!, so it may
     * only run after onCreateView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        WebView.enableSlowWholeDocumentDraw()
        val webView = view!!.findViewById<WebView>(R.id.web_view)

        val settings = webView.settings
        settings.setJavaScriptEnabled(true)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(false)
        //有网络时使用默认缓存策略，否则优先读取缓存
        if (NetworkUtils.isOnline(activity!!)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        }
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        settings.setTextZoom(100)

        settings.setDatabaseEnabled(true)
        settings.setAppCacheEnabled(true)
        settings.setLoadsImagesAutomatically(true)
        settings.setSupportMultipleWindows(false)
        settings.setBlockNetworkImage(false)
        settings.setAllowFileAccess(true)
        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        settings.setSavePassword(false)
        settings.setSaveFormData(false)
        settings.setLoadWithOverviewMode(true) //设置缩放以适合屏幕
        settings.setUseWideViewPort(true) //HTML中的viewport元标记

        settings.setDomStorageEnabled(true)

        //首次键入字符时，可以获得该控件的输入焦点。
        settings.setNeedInitialFocus(true)
        settings.setDefaultTextEncodingName("utf-8") //设置文本编码

        settings.setDefaultFontSize(16)
        settings.setMinimumFontSize(10)

        settings.setGeolocationEnabled(true)

        // The database and application cache share one private app folder named "cache".
        val appCachePath = activity!!.getDir("cache", Context.MODE_PRIVATE).path

        settings.setDatabasePath(appCachePath) //设置数据库缓存路径
        settings.setAppCachePath(appCachePath) //设置  Application Caches 缓存目录
        // 1024 * 1024 * 80 = 83,886,080 bytes, an 80 MiB limit.
        settings.setAppCacheMaxSize((1024 * 1024 * 80).toLong()) //设置Application Caches 缓存大小
        //Js共享
        val userAgent = settings.getUserAgentString()
        // The default agent string is kept and " share/sdk" is added after it, so the page gets
        // both the normal browser details and this suffix.
        settings.setUserAgentString("$userAgent share/sdk")

        WebView.setWebContentsDebuggingEnabled(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument bundle or key gives false; the hosting activity passes true, so the
        // address then ends in backShow=true.
        val showBack = arguments?.getBoolean("showBack", false) ?: false
        setupWebView()
        view!!.findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
        view!!.findViewById<WebView>(R.id.web_view).webChromeClient = ShareWebChromeClient()

        // The bridge is added before loadUrl, because an injected object only becomes visible to
        // pages loaded after it is added.
        view!!.findViewById<WebView>(R.id.web_view)
                .addJavascriptInterface(JsShareBridge(activity!!), "shareCenter")


        view!!.findViewById<WebView>(R.id.web_view).loadUrl(
                "https://share-center.example/shareCenter/?app_key=${ShareConfig.appKey}&track=${ShareConfig.track}&backShow=$showBack")
    }

    /**
     * Emptying the shared slots keeps them from holding lambdas that point at this fragment's view
     * after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ShareCallbackHolder.successCallback = null
        ShareCallbackHolder.toastCallback = null
        CallbackHolder.authSuccessCallback = null
        CallbackHolder.toastCallback = null
    }

    override fun onResume() {
        super.onResume()
        if (view != null && !isHidden) {
            // Set only while the view exists and the fragment is not hidden. JSONObject.quote
            // turns the code into a JS string literal, so the code abc runs as
            // javascript:onAppMessage("abc") in the page.
            CallbackHolder.authSuccessCallback = {
                Toast.makeText(activity, R.string.auth_success, Toast.LENGTH_SHORT).show()
                val url = "javascript:onAppMessage(${JSONObject.quote(it)})"
                view!!.findViewById<WebView>(R.id.web_view).evaluateJavascript(url, null)
            }
            CallbackHolder.toastCallback = {
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_share_center, container, false)
    }

    /**
     * Both back helpers read the view with !!, so they hold only while the fragment's view exists.
     */
    fun canGoBack2(): Boolean {
        return view!!.findViewById<WebView>(R.id.web_view).canGoBack()
    }

    fun goBack2() {
        view!!.findViewById<WebView>(R.id.web_view).goBack()
    }


}
