package com.elvera.mugshot.ui.activity.webinfo

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.elvera.mugshot.R
import com.elvera.mugshot.bean.order.TenpayParams
import com.elvera.mugshot.common.PathUtils
import com.elvera.mugshot.common.BitmapScaler
import com.elvera.mugshot.common.ImageDownloader
import com.elvera.mugshot.common.PreferenceUtil
import com.elvera.mugshot.common.ToastUtils
import com.elvera.mugshot.common.WechatLoginManager
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.ui.activity.pay.PayCallbacks
import com.elvera.mugshot.ui.activity.pay.PayResult

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import org.json.JSONObject

import java.util.concurrent.Callable

class PhotoWebActivity : WebInfoActivity(), WechatLoginManager.LoginCallback {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    PayCallbacks.addListener {
      if (it == PayResult.SuccessResult) {
        sendPayResultToWeb(true)
      } else if (it == PayResult.CancelResult || it == PayResult.FailResult) {
        sendPayResultToWeb(false)
      }
    }
    WechatLoginManager.addCallback(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    PayCallbacks.clear()
  }

  override fun onLoginFail(msg: String) {
    sendLoginFailToWeb(msg)
  }

  override fun onLoginOk(platform: String, openid: String, token: String) {
    //不用拿用户的信息，直接返回code
  }


  override fun onLoginCode(code: String) {
    sendLoginSuccessToWeb(code)
  }

  private fun sendPayResultToWeb(result: Boolean) {
    runOnUiThread {
      Log.i("123", "javascript:androidCallBack.wxPayCallBack({type:'payResult',value:" + result + "})")
      (getView(R.id.webView) as WebView).loadUrl("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:" + result + "})")
    }
  }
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
    b0.fromCallable(UrlBitmapCallable(url))
        .compose(RxSchedulers.applySchedulers())
        .subscribe(Consumer<Bitmap> {
          shareImage(index, it, content)
        }, ignoreErrorConsumer)

  }

  fun shareImage(index: Int, bmp: Bitmap, content: String) {
    wxApi().registerApp("YOUR_WECHAT_APP_ID")
    val bs = PathUtils.instance.compressToBytes(BitmapScaler.instance.scale(100, 100, bmp))
    PreferenceUtil.instance.sendImage(wxApi(), bmp, content, bs, index)
  }

  class UrlBitmapCallable(private val url: String) : Callable<Bitmap> {
    override fun call(): Bitmap {
      return ImageDownloader.instance.getBitmap(url)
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
    wxApi().registerApp("YOUR_WECHAT_APP_ID")
    WechatLoginManager.startLogin(wxApi())
  }

  @JavascriptInterface
  fun loginWx() {
    Log.i("123", "androidCallBack.startLogin")
    if (wxApi().isWXAppInstalled) {
      hideHint()
    } else {
      ToastUtils.show(R.string.wechat_not_installed)
    }

  }

  @JavascriptInterface
  fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String, appid: String, packageValue: String) {
    Log.i("123", "androidCallBack.askWechatRequest" + noncestr
        + ":" + partnerid
        + prepayid + sign
        + appid + packageValue)
    PayCallbacks.pay(TenpayParams(appid, noncestr, packageValue, partnerid, prepayid, sign, timestamp.toInt()), wxApi())
  }

  override fun doBeforeLoad() {
    val userAgent = (getView(R.id.webView) as WebView).settings.userAgentString
    (getView(R.id.webView) as WebView).settings.userAgentString = "$userAgent app/leqiApp/ex/formal"
    (getView(R.id.webView) as WebView).addJavascriptInterface(this, "android")

  }

  override fun webViewClient(): CustomizeWebViewClient = object : CustomizeWebViewClient(this) {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      return if (url.startsWith("tel:")) {
        activity.callTel(url)
        true
      } else {
        view.loadUrl(url)
        true
      }
    }
  }

  private var viewCache2: HashMap<Int, View?>? = null
  override fun getView(id: Int): View? {

    if (viewCache2 == null) viewCache2 = hashMapOf()
    var temp = viewCache2?.get(id)
    if (temp == null) {
      temp = findViewById(id)
      viewCache2?.put(id, temp)
    }
    return temp
  }

  override fun clearViewCache() {
    viewCache2?.clear()
  }

}
