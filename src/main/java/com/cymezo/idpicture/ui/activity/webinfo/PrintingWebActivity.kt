/*
 * Hosts the print-order web page and links it to native payment, photo upload and order creation.
 * The companion builders pack the spec, token, payment methods and photo addresses into the page's
 * query string and start this screen. The page calls back through the object registered as
 * "payment", and the screen answers with __onAppMessage scripts that carry pay results and
 * uploaded photo keys. The page's requests for the two fixed image addresses are answered with the
 * local photo file. A print request from the page uploads that file and creates the order, and
 * from then on Back leads to the orders tab.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.google.gson.JsonObject
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.PrintRequest
import com.cymezo.idpicture.bean.order.TenpayParams
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.pay.PayResult
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_web_info.*
import java.io.File

class PrintingWebActivity : WebInfoActivity() {
    /**
     * Set once a print order has been created, so that Back goes to the orders tab instead of
     * simply closing the page.
     */
    private var orderCreated = false

    /**
     * Read from the "SPEC" extra in onCreate; when it is null, submit does nothing.
     */
    private var spec: PhotoSpec? = null
    private var clothKey: String? = null
    /**
     * Read from the "beauty map" extra and sent as fair_level in the print request.
     */
    private var map: HashMap<String, Int>? = null
    /** The keys of the photos uploaded for this page, in order. */
    private val uploadedKeys = mutableListOf<String>()

    companion object {
        // Lists the payment methods the page may offer, e.g. "alipay,wechat" when WeChat is
        // installed and "alipay" when it is not.
        private fun payment(iwxapi: IWXAPI): String {
            val payments = mutableListOf("alipay")
            if (iwxapi.isWXAppInstalled) {
                payments.add("wechat")
            }
            return payments.joinToString(separator = ",")
        }

        const val ORIGIN_TYPE = "origin"
        const val FORMAL_TYPE = "formal"
        private const val ORIGIN_URL = "https://www.thisisafakeurl.com/origin"
        private const val SUITED_URL = "https://www.thisisafakeurl.com/suited"

        /** Shares a text to WeChat friends. */
        val webShareHelper = WebShareHelper

        /** Opens the print page at [printUrl] for [spec]; the other values are handed to the page. */
        fun shareSpec(
            context: Context,
            printUrl: String,
            spec: PhotoSpec,
            iwxapi: IWXAPI,
            hasEdited: Boolean,
            hexColors: HashMap<String, Int>?,
            currentImageFilePath: String?,
            mode: Int = 0,
            changeType: Int = 0,
            isTurn: Boolean = false,
            clothUrl: String? = null,
            originUrl: String? = null,
            originKey: String? = null,
            clothImageKey: String? = null,
            process: Boolean = false,
            orderId: Int? = null
        ) {
            // Every call sends the token and payment list; when originUrl is null, image_url gets
            // ORIGIN_URL, which the screen's WebViewClient answers with the local photo.
            val address = Uri.parse(printUrl).buildUpon()
                    .appendQueryParameter("spec_id", spec.id.toString())
                    .appendQueryParameter("spec_name", spec.name)
                    .appendQueryParameter("token", SharedPreferenceHelper.getToken())
                    .appendQueryParameter("payment", payment(iwxapi))
                    .appendQueryParameter("image_url", originUrl ?: ORIGIN_URL)
                    .appendQueryParameter("mode", mode.toString())
                    .appendQueryParameter("change_type", changeType.toString())
            // When hasEdited is set and clothUrl is null, the page is given SUITED_URL, which is
            // also served from the local file.
            if (hasEdited) address.appendQueryParameter("cloth_url", clothUrl ?: SUITED_URL)
            if (isTurn) address.appendQueryParameter("turn", "1")
            if (process) address.appendQueryParameter("process", "1")
            originKey?.let { address.appendQueryParameter("origin_key", it) }
            clothImageKey?.let { address.appendQueryParameter("cloth_key", it) }
            orderId?.let { address.appendQueryParameter("order_id", it.toString()) }
            // The image path goes into the intent rather than the URL; imageFile reads it back on
            // the new screen.
            val intent = startIntent(context, address.build().toString(), spec, hexColors)
            currentImageFilePath?.let { intent.putExtra("image path", it) }
            context.startActivity(intent)
        }

        /** Opens the print page for the order [orderId] of [spec]. */
        fun shareFromSpec(context: Context, printUrl: String, spec: PhotoSpec, iwxapi: IWXAPI, orderId: Int) {
            val address = Uri.parse(printUrl).buildUpon()
                    .appendQueryParameter("spec_id", spec.id.toString())
                    .appendQueryParameter("token", SharedPreferenceHelper.getToken())
                    .appendQueryParameter("payment", payment(iwxapi))
                    .appendQueryParameter("order_id", orderId.toString())
            context.startActivity(startIntent(context, address.build().toString(), spec, null))
        }

        /** Opens the print page at [url] for a photo already printed at [printUrl]. */
        fun shareFromUrl(context: Context, url: String, iwxapi: IWXAPI, printUrl: String, printKey: String, originKey: String) {
            val address = Uri.parse(url).buildUpon()
                    .appendQueryParameter("token", SharedPreferenceHelper.getToken())
                    .appendQueryParameter("payment", payment(iwxapi))
                    .appendQueryParameter("image_url", printUrl)
                    .appendQueryParameter("print_key", printKey)
                    .appendQueryParameter("origin_key", originKey)
            context.startActivity(startIntent(context, address.build().toString(), null, null))
        }

        /** Tells the page of the one photo uploaded. */
        fun key(activity: PrintingWebActivity, key: String) {
            activity.sendUploadImage(key)
        }

        /** Tells the page of every photo uploaded so far, this one last. */
        fun keys(activity: PrintingWebActivity, key: String) {
            // The keys pile up for the life of this activity, so after uploads of "a" and then "b"
            // the page receives "a,b".
            activity.uploadedKeys.add(key)
            activity.sendUploadImage(activity.uploadedKeys.joinToString(","))
        }

        private fun startIntent(context: Context, url: String, spec: PhotoSpec?, map: HashMap<String, Int>?): Intent {
            // 只记录地址部分，查询参数里带有令牌
            LogUtil.d(url.substringBefore("?"))
            // The full URL, token included, travels in the intent; the page loads it from the
            // "url" extra.
            val intent = Intent(context, PrintingWebActivity::class.java).putExtra("url", url)
            if (spec != null) {
                intent.putExtra("SPEC", spec)
            }
            if (map != null) {
                intent.putExtra("beauty map", map)
            }
            return intent
        }
    }

    object WebShareHelper {
        fun share(activity: Activity?, text: String, iwxapi: IWXAPI) {
            if (activity == null) return
            // When WeChat is missing, a toast is shown and nothing is sent.
            if (!iwxapi.isWXAppInstalled) {
                Toasts.showStringRes(R.string.wechat_not_installed)
                return
            }
            val message = WXMediaMessage(WXTextObject(text))
            message.description = text
            val request = SendMessageToWX.Req()
            // The timestamp makes each request's transaction tag distinct.
            request.transaction = "text" + System.currentTimeMillis()
            request.message = message
            // The WXSceneSession scene sends the text to a chat rather than to Moments.
            request.scene = SendMessageToWX.Req.WXSceneSession
            iwxapi.sendReq(request)
        }
    }

    private fun sendPayResult(result: Boolean) {
        // The pay listener may be called off the main thread, and WebView may only be used on the
        // UI thread, so the script is posted there.
        runOnUiThread {
            webView.loadUrl("javascript:__onAppMessage({type:'payResult',value:${result}})")
        }
    }

    /**
     * Unlike sendPayResult, this method does not switch threads, so callers must already be on the
     * UI thread.
     */
    private fun sendUploadImage(key: String) {
        webView.loadUrl("javascript:__onAppMessage({type:'uploadImage',value:'$key'})")
    }

    /**
     * JavaScript interface methods run on a WebView background thread, so the Alipay launch is
     * posted to the UI thread.
     */
    @JavascriptInterface
    fun askAliRequest(orderStr: String) {
        runOnUiThread { PayLauncher.payAlipayOrder(orderStr, this) }
    }

    @JavascriptInterface
    fun askWechatRequest(
        noncestr: String,
        partnerid: String,
        prepayid: String,
        timestamp: String,
        sign: String,
        appid: String,
        packageValue: String
    ) {
        // The page's seven fields are passed on unchanged as the WeChat pay parameters, using the
        // activity's iwxapi.
        PayLauncher.sendTenpayRequest(
            TenpayParams(appId = appid, partnerId = partnerid, prepayId = prepayid, nonceStr = noncestr,
                timeStamp = timestamp, packageValue = packageValue, sign = sign),
            iwxapi
        )
    }

    /**
     * Runs before the page loads, because an object added with addJavascriptInterface becomes
     * visible only to pages loaded after it is added.
     */
    override fun doBeforeLoad() {
        // 注入特定用户代理
        webView.settings.userAgentString = webView.settings.userAgentString + " app/leqiApp/ex/formal"
        // 添加类到js中
        webView.addJavascriptInterface(this, "payment")
    }


    override fun webViewClient(): WebInfoWebViewClient = object: WebInfoWebViewClient(this) {

        // 占位图片地址返回本地图片文件
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            // Returning null lets the WebView fetch every other address from the network as usual.
            if (url != SUITED_URL && url != ORIGIN_URL) return null
            // When no local image can be produced, the request falls through to the network.
            val file = imageFile() ?: return null
            return WebResourceResponse("image/png", "utf-8", file.inputStream())
        }
    }

    /** The photo to print: the file handed over, else the spec's sheet laid out from the edited photo. */
    private fun imageFile(): File? =
        intent.getStringExtra("image path")?.let { File(it) }?.takeIf { it.exists() } ?: WebPrintFlow.saveNewImages(this)

    @JavascriptInterface
    fun moreOrder() {
        runOnUiThread {
            navigateToOrders()
        }
    }

    /**
     * The tab index is set before the main screen starts, so it is already in place when that
     * screen starts.
     */
    private fun navigateToOrders() {
        MainActivity.tabIndex = 2
        startMainActivity()
    }

    override fun onBackPressed() {
        // The page's own history comes first; only when it is used up does the created-order rule
        // apply.
        when {
            webView.canGoBack() -> webView.goBack()
            orderCreated -> navigateToOrders()
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spec = intent.getParcelableExtra("SPEC")
        clothKey = intent.getStringExtra("cloth key")
        // Absent extras leave spec, clothKey and map null.
        map = intent.getSerializableExtra("beauty map") as HashMap<String, Int>?
        PayLauncher.payResultListener = { result ->
            if (result == PayResult.Success) {
                // Success sends true, and Cancel or Failed send false; any other result sends
                // nothing to the page.
                sendPayResult(true)
            } else if (result == PayResult.Cancel || result == PayResult.Failed) {
                sendPayResult(false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener slot on PayLauncher is shared, so it is cleared here to stop it holding
        // this destroyed screen.
        PayLauncher.payResultListener = null
    }

    /** Uploads the photo to print and creates the print order of the spec for it; the page then hears of the photo. */
    private fun submit(name: String, phone: String, printNumber: String, imageType: String) {
        // Without a spec there is nothing to order, and no loading indicator is shown.
        val spec = spec ?: return
        LogUtil.d("print $name $printNumber type $imageType")
        showLoading(null, false)
        // These steps run in order: get the image file, ask the server for an upload target,
        // upload the bytes, then emit the key. Any exception along the way goes to the error
        // callback below.
        disposable.add(Observable.fromCallable {
            val file = imageFile() ?: throw Throwable("图片保存失败")
            val origin = networkService.ossUpload().map(ResponseBodyMapper()).blockingFirst().origin
            // The server may name the key either key or objectKey; the first one that is not null
            // is used.
            val key = origin.key ?: origin.objectKey
            // The upload response is closed right away because only the key is used after this.
            OssUploader.upload(origin.uploadUrl ?: origin.url!!, file.readBytes(), null, key).close()
            key!!
        }
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ key ->
                val request = PrintRequest(origin_key = key, spec_id = spec.id,
                    cloth_key = if (imageType == FORMAL_TYPE) clothKey else null, fair_level = map)
                // Once the order exists, the loading indicator is dismissed and orderCreated is
                // set. The key from the order result is preferred, so the uploaded key is used
                // only when result.normal or its key is null.
                WebPrintFlow.createPrintOrder(this, request) { result ->
                    dismissLoading()
                    orderCreated = true
                    PrintingKeyActionC(true, this)(result.normal?.key ?: key)
                }
            }, { e ->
                dismissLoading()
                Toasts.showError(e)
            }))
    }

    // MARK: - 接口
    @JavascriptInterface
    fun requestImage(json: String) {
        LogUtil.d(json)
        // The page's serialNumber field becomes imageType; only FORMAL_TYPE adds the cloth key to
        // the request.
        val data = gson.fromJson(json, JsonObject::class.java)
        // submit touches dialogs and views, so it is moved off the JavaScript thread.
        runOnUiThread {
            submit(data["name"].asString, data["phone"].asString, data["printNumber"].asString, data["serialNumber"].asString)
        }
    }

    /**
     * Returning true makes this screen open its address in its own WebView.
     */
    override fun openWithWebView(): Boolean = true
}
