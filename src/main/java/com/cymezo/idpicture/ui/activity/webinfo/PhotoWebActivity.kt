/*
 * Hosts a web page in a WebView and links it to WeChat login, payment and sharing. doBeforeLoad
 * registers this activity as the page's "android" object, so the page can call the
 * @JavascriptInterface methods, which start native actions through ShareManager and PayLauncher.
 * Results come back through the global listeners set in onCreate. They are passed to the page by
 * loading javascript: URLs that call androidCallBack functions. onDestroy clears those listeners.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import ai.cymezo.lib_share_center.manager.ShareManager
import callback.CallbackHolder
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.TenpayParams
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.pay.PayResult
import com.cymezo.idpicture.util.Toasts

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import com.cymezo.idpicture.util.FileUtil

import org.json.JSONObject

import java.util.concurrent.Callable

class PhotoWebActivity : WebInfoActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // PayResult values other than Success, Cancel and Failed send nothing to the page.
    PayLauncher.payResultListener = {
      if (it == PayResult.Success) {
        sendPayResultToWeb(true)
      } else if (it == PayResult.Cancel || it == PayResult.Failed) {
        sendPayResultToWeb(false)
      }
    }
    CallbackHolder.authSuccessCallback = { onLoginCode(it) }
    CallbackHolder.toastCallback = { onLoginFail(it) }
  }

  override fun onDestroy() {
    super.onDestroy()
    // The listeners are global, so clearing them here stops later results from reaching this
    // destroyed activity.
    PayLauncher.payResultListener = null
    CallbackHolder.authSuccessCallback = null
    CallbackHolder.toastCallback = null
  }

  fun onLoginFail(msg: String) {
    sendLoginFailToWeb(msg)
  }

  fun onLoginCode(code: String) {
    sendLoginSuccessToWeb(code)
  }

  private fun sendPayResultToWeb(result: Boolean) {
    // Results can arrive off the main thread, and the WebView must be used on the UI thread, so
    // each send is posted there.
    runOnUiThread {
      Log.i("123", "javascript:androidCallBack.wxPayCallBack({type:'payResult',value:" + result + "})")
      (getView(R.id.webView) as WebView).loadUrl("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:" + result + "})")
    }
  }
  /**
   * JSONObject.quote turns the code into an escaped, quoted string literal, so quotes inside it
   * cannot end the JavaScript call early.
   */
  fun sendLoginSuccessToWeb(code: String) {
    runOnUiThread {
      (getView(R.id.webView) as WebView).loadUrl("javascript:androidCallBack.loginSuccessCallBack(" + JSONObject.quote(code) + ")")
    }
  }

  fun sendLoginFailToWeb(msg: String) {
    runOnUiThread {
      (getView(R.id.webView) as WebView).loadUrl("javascript:androidCallBack.loginFailCallBack(" + JSONObject.quote(msg) + ")")
    }
  }

  @JavascriptInterface
  fun shareToWx(index: Int, url: String, content: String) {
    fetchDialogImage(url)
    // The bitmap is downloaded through UrlBitmapCallable. On success it is shared with the page's
    // index, and any error is dropped.
    Observable.fromCallable(UrlBitmapCallable(url))
        .compose(HttpErrorHandler.createErrorMapper())
        .subscribe(Consumer<Bitmap> {
          shareImage(index, it, content)
        }, ignoreErrorConsumer)

  }

  fun shareImage(index: Int, bmp: Bitmap, content: String) {
    ShareManager.getInstance(this)?.shareBitmap(bmp, index)
  }

  class UrlBitmapCallable(private val url: String) : Callable<Bitmap> {
    override fun call(): Bitmap {
      return FileUtil.downloadBitmap(url)
    }

  }

  // Download errors are ignored
  object ignoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

  }


  @JavascriptInterface
  fun backNative() {
    onBackPressed()
  }

  private fun hideHint() {
    ShareManager.getInstance(this)?.loginWithWeChat()
  }

  @JavascriptInterface
  fun loginWx() {
    Log.i("123", "androidCallBack.startLogin")
    // Login starts only when WeChat is installed. Otherwise a toast is shown and the page gets no
    // callback.
    if (iwxapi.isWXAppInstalled) {
      hideHint()
    } else {
      Toasts.showStringRes(R.string.wechat_not_installed)
    }

  }

  @JavascriptInterface
  fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String, appid: String, packageValue: String) {
    Log.i("123", "androidCallBack.askWechatRequest" + noncestr
        + ":" + partnerid
        + prepayid + sign
        + appid + packageValue)
    // TenpayParams takes its arguments in a different order from this method's parameters. The
    // outcome comes back through payResultListener.
    PayLauncher.sendTenpayRequest(TenpayParams(appid, noncestr, packageValue, partnerid, prepayid, sign, timestamp), iwxapi)
  }

  /**
   * The user agent suffix lets the page detect the app, and the interface exposes this activity's
   * bridge methods to the page as window.android.
   */
  override fun doBeforeLoad() {
    val userAgent = (getView(R.id.webView) as WebView).settings.userAgentString
    (getView(R.id.webView) as WebView).settings.userAgentString = "$userAgent app/leqiApp/ex/formal"
    (getView(R.id.webView) as WebView).addJavascriptInterface(this, "android")

  }

  override fun webViewClient(): WebInfoWebViewClient = object : WebInfoWebViewClient(this) {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      // Both branches return true, so the WebView never handles a URL by itself. tel: links go to
      // dialPhone and all other URLs load in this view.
      return if (url.startsWith("tel:")) {
        dialPhone(url)
        true
      } else {
        view.loadUrl(url)
        true
      }
    }
  }

  private var viewCache2: HashMap<Int, View?>? = null
  /**
   * Caches findViewById results by id. A missing view is looked up again on every call, because a
   * stored null counts as a miss.
   */
  fun getView(id: Int): View? {

    if (viewCache2 == null) viewCache2 = hashMapOf()
    var temp = viewCache2?.get(id)
    if (temp == null) {
      temp = findViewById(id)
      viewCache2?.put(id, temp)
    }
    return temp
  }

  fun clearViewCache() {
    viewCache2?.clear()
  }

}
