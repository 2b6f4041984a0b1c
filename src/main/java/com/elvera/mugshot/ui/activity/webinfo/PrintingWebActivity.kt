/*
 * Hosts the web print-ordering page and links it to native payment and image upload. Static
 * helpers build the page address with the token, photo spec and available payment methods, log
 * only its path, and start the activity with extras that onCreate reads back. The page calls the
 * methods exposed to JavaScript as "payment". requestImage parses the order details, and submit
 * uploads the photo, places the order through OrderPayer and pushes the uploaded key back to the
 * page. Payment outcomes arrive through the callback registered in onCreate and released in
 * onDestroy, and are sent to the page as payResult messages.
 */
package com.elvera.mugshot.ui.activity.webinfo

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.google.gson.JsonObject
import com.elvera.mugshot.App
import com.elvera.mugshot.bean.PostUploadResult
import com.elvera.mugshot.bean.PrintingMeta
import com.elvera.mugshot.bean.PrintingRequest
import com.elvera.mugshot.bean.PrintingRequest1
import com.elvera.mugshot.bean.order.TenpayParams
import com.elvera.mugshot.bean.photo.Ossupload
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.common.AppSettings
import com.elvera.mugshot.common.ImageBus
import com.elvera.mugshot.common.Logger
import com.elvera.mugshot.common.PathUtils
import com.elvera.mugshot.common.ToastUtils
import com.elvera.mugshot.http.ResponseMapper
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.ui.activity.main.MainActivity
import com.elvera.mugshot.ui.activity.pay.PayCallbacks
import com.elvera.mugshot.ui.activity.pay.PayResult
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlinx.android.synthetic.main.activity_web_info.*
import okhttp3.HttpUrl

class PrintingWebActivity : WebInfoActivity() {
    /**
     * Set as soon as submit runs. From then on, Back on the page's first entry opens the orders
     * screen instead of only closing this activity.
     */
    private var orderCreated = false

    /**
     * Read from the intent in onCreate. requestImage does nothing while it is null, and submit
     * relies on its sheet type and needOss flag.
     */
    private var spec: PhotoSpec? = null
    /**
     * Only passed to the image request when the chosen image type is formal.
     */
    private var clothKey: String? = null
    private var map: HashMap<String, Int>? = null

    companion object {
        /**
         * Builds the comma-separated payment list: alipay always, plus wechat only when the WeChat
         * app is installed, e.g. "alipay,wechat".
         */
        private fun payment(iwxapi: IWXAPI): String {
            val payments = mutableListOf("alipay")
            if (iwxapi.isWXAppInstalled) {
                payments.add("wechat")
            }
            return payments.joinToString(separator = ",")
        }

        /**
         * Opens the page routed straight to the order screen with no spec, so the activity's spec,
         * cloth key and map stay null.
         */
        fun openPaymentPage(context: Context, token: String, iwxapi: IWXAPI) {
            val address = HttpUrl.parse("https://idp.photoprint.example/ipd/")!!.newBuilder()
                    .addEncodedQueryParameter("route_to", "order")
                    .addEncodedQueryParameter("token", "Bearer ${token}")
                    .addEncodedQueryParameter("payment", payment(iwxapi))
                    .build()
            val url = address.toString()
            startPrintActivity(context, url)
        }

        /**
         * Values the page echoes back as serialNumber. submit treats only FORMAL_TYPE as the
         * formal image and anything else as origin.
         */
        const val ORIGIN_TYPE = "origin"
        const val FORMAL_TYPE = "formal"

        fun openWithWebView(
            context: Context,
            token: String,
            spec: PhotoSpec,
            iwxapi: IWXAPI,
            ok: Boolean,
            map: HashMap<String,Int>? = null,
            clothKey: String? = null
        ) {
            // The sheets_number value is the count of items in the spec's sheet. Values are added
            // as already encoded, so they are not escaped again.
            val address = HttpUrl.parse("https://idp.photoprint.example/ipd/")!!.newBuilder()
                    .addEncodedQueryParameter("spec_name", spec.specName)
                    .addEncodedQueryParameter("sheets_number", spec.sheet.items.size.toString())
                    .addEncodedQueryParameter("token", "Bearer ${token}")
                    .addEncodedQueryParameter("payment", payment(iwxapi))
            // With ok, the page gets a JSON map of both placeholder images keyed by type.
            // Otherwise it gets only the origin placeholder. Either way the web client answers
            // these addresses with a local file.
            if (ok) {
                address.addEncodedQueryParameter("data", buildImageJson())
            } else {
                address.addQueryParameter("image_url", "https://www.thisisafakeurl.com/origin")
            }
            val url = address.build().toString()
            startPrintActivity(context, url, spec, map,clothKey)
        }

        /**
         * Produces JSON shaped like
         * {"origin":{"imageUrl":…,"serialNumber":"origin"},"formal":{…,"serialNumber":"formal"}},
         * so the page can return a serialNumber to requestImage.
         */
        private fun buildImageJson(): String {
            val map1 = mapOf(
                "imageUrl" to "https://www.thisisafakeurl.com/suited",
                "serialNumber" to FORMAL_TYPE
            )
            val map2 = mapOf(
                "imageUrl" to "https://www.thisisafakeurl.com/origin",
                "serialNumber" to ORIGIN_TYPE
            )
            val map = mutableMapOf(ORIGIN_TYPE to map2, FORMAL_TYPE to map1)
            return App.getComponent().gson().toJson(map)
        }

        private fun startPrintActivity(context: Context, url: String, spec: PhotoSpec? = null,map: HashMap<String,Int>? = null,clothKey: String? = null) {
            // 只记录地址部分，查询参数里带有令牌
            Logger.log(url.substringBefore("?"))
            // Extras are added only when present. onCreate reads them back under these same keys,
            // so the names must match in both places.
            val intent = Intent(context, PrintingWebActivity::class.java).putExtra("url", url)
            if (spec != null){
                intent.putExtra("SPEC", spec)
            }
            if (map != null){
                intent.putExtra("beauty map",map)
            }
            if (clothKey != null){
                intent.putExtra("cloth key",clothKey)
            }
            context.startActivity(intent)
        }
    }


    /**
     * The WebView must be used on the UI thread, so the call is posted there whatever thread the
     * pay callback runs on.
     */
    private fun sendPayResult(result: Boolean) {
        runOnUiThread {
            webView.loadUrl("javascript:__onAppMessage({type:'payResult',value:${result}})")
        }
    }

    /**
     * Sends the uploaded image key to the page's __onAppMessage handler. Unlike sendPayResult it
     * does not switch threads, so it relies on its caller's thread.
     */
    private fun sendUploadImage(key: String) {
        webView.loadUrl("javascript:__onAppMessage({type:'uploadImage',value:'$key'})")
    }

    /**
     * Passes the page's order string to the payment helper. The result comes back later through
     * the callback registered in onCreate.
     */
    @JavascriptInterface
    fun askAliRequest(orderStr: String) {
        PayCallbacks.askAli(orderStr, this)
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
        // The timestamp string is parsed with toInt, so a non-numeric value throws
        // NumberFormatException here.
        PayCallbacks.askWechat(
            TenpayParams(appid, noncestr, packageValue, partnerid, prepayid, sign, timestamp.toInt()),
            wxApi()
        )
    }

    /**
     * Runs before the page loads, so the extended user agent and the "payment" object are there
     * from the first script. Page code calls the annotated methods as payment.name(...).
     */
    override fun doBeforeLoad() {
        // 注入特定用户代理
        webView.settings.userAgentString = webView.settings.userAgentString + " app/leqiApp/ex/formal"
        // 添加类到js中
        webView.addJavascriptInterface(this, "payment")
    }


    override fun webViewClient(): CustomizeWebViewClient = object: CustomizeWebViewClient(this) {

        // 占位图片地址返回本地图片文件
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            // Only the two placeholder addresses are intercepted, and each records in settings
            // whether the formal image is shown. Both serve the same local file from OrderPayer.
            // Any other address returns null, so the WebView loads it normally.
            val file = when (url) {
                "https://www.thisisafakeurl.com/suited" -> {
                    AppSettings.setFormal(true)
                    OrderPayer.imageFile(this@PrintingWebActivity)
                }
                "https://www.thisisafakeurl.com/origin" -> {
                    AppSettings.setFormal(false)
                    OrderPayer.imageFile(this@PrintingWebActivity)
                }
                else -> return null
            }
            val stream = file.inputStream()
            return WebResourceResponse("image/png", "utf-8", stream)
        }
    }

    @JavascriptInterface
    fun moreOrder() {
        // JavaScript interface calls do not run on the UI thread, so navigation is posted there.
        runOnUiThread {
            navigateToOrders()
        }
    }

    override fun onBackPressed() {
        // Back first steps through page history. On the first page, a created order opens the
        // orders screen and selects main tab index 1; otherwise the activity closes normally.
        when {
            webView.canGoBack() -> webView.goBack()
            orderCreated -> {
                navigateToOrders()
                MainActivity.tabController.select(1)
            }
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three extras are optional; openPaymentPage supplies none of them.
        spec = intent.getParcelableExtra("SPEC")
        clothKey = intent.getStringExtra("cloth key")
        map = intent.getSerializableExtra("beauty map") as HashMap<String,Int>?
        PayCallbacks.register { result ->
            if (result == PayResult.SuccessResult) {
                // Success sends true, cancel and failure both send false, and any other result
                // sends nothing to the page.
                sendPayResult(true)
            } else if (result == PayResult.CancelResult || result == PayResult.FailResult) {
                sendPayResult(false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops the callback, which captures this activity, from being invoked
        // after it is destroyed.
        PayCallbacks.unregister()
    }

    /**
     * Older entry point. name carries two values joined by "-leqi-", e.g. "A-leqi-2" gives "A" and
     * print number "2". A name without the separator makes elements[1] throw. It always submits
     * the origin image.
     */
    @JavascriptInterface
    fun requestImage(name: String, phone: String) {
        Logger.log("old requestImage")
        spec?.let {
            val elements = name.split("-leqi-")
            val meta = PrintingMeta(elements[0], elements[1], phone)
            submit(meta, it.sheetType!!, "origin")
        }
    }

    private fun submit(meta: PrintingMeta, id: Int, imageType: String) {
        // Set before any step that can fail, so Back leads to the orders screen even if the upload
        // errors.
        orderCreated = true
        Logger.log("text $text" + " type $imageType")
        val formal = imageType == FORMAL_TYPE
        showLoading()
        // Specs that need OSS get upload credentials, upload the stored bitmap via
        // OssUploadMapper, then pay with the user id and name in the slots where the other branch
        // puts image keys. Other specs request the image through ImageBus and pay with its
        // returned keys.
        if (spec?.needOss == true) {
            disposables().add(App.getComponent().api()
                    .ossUpload()
                    .map(ResponseMapper<Ossupload>())
                    .map(OssUploadMapper)
                    .compose(RxSchedulers.transformer())
                    .doOnSubscribe(NoOpSubscribeConsumer)
                    .subscribe({ result ->
                        hideLoading()
                        AppSettings.setFormal(formal)
                        // Both user fields are force-unwrapped, so a missing id or name throws
                        // inside the success handler.
                        val id1 = AppSettings.getUserId()!!
                        val name1 = AppSettings.getUserName()!!
                        val request = PrintingRequest1(
                            id,
                            id1,
                            name1,
                            null,
                            null,
                            meta
                        )
                        // The lambda forwards whatever key OrderPayer reports to the page as an
                        // uploadImage message.
                        OrderPayer.pay(request, this) { sendUploadImage(it) }
                    }, { e ->
                        hideLoading()
                        // The error is logged and also shown as a toast. The loading indicator is
                        // hidden on both outcomes.
                        ErrorLogConsumer.accept(e)
                        ToastUtils.showError(e)
                    })
            )
        } else {
            // Both handlers are set before the request below is sent. The formal flag is captured
            // now and written to settings only when the image arrives.
            ImageBus.onImageResult { result ->
                hideLoading()
                AppSettings.setFormal(formal)
                val request = PrintingRequest(id,result.key, result.originKey, null, null, meta)
                val request1 = PrintingRequest1(id,result.key, result.originKey, null, null, meta)
                // Both request types are built from the same keys and passed to OrderPayer
                // together.
                OrderPayer.pay(request, request1, this) { sendUploadImage(it) }
            }
            ImageBus.onError { exception ->
                hideLoading()
                ToastUtils.showError(exception)
            }
            // spec is force-unwrapped here, and the cloth key goes with the request only for the
            // formal image type.
            ImageBus.request(null, spec!!, if (formal) clothKey else null, map)
        }
    }

    // MARK: - 接口
    @JavascriptInterface
    fun requestImage(json: String) {
        // Newer entry point. It expects a JSON object with string fields serialNumber, name,
        // printNumber and phone. A missing field gives a null lookup, and the asString call then
        // fails. serialNumber decides whether submit treats the image as formal or origin.
        Logger.log(json)
        val data = gson()
            .fromJson(json, JsonObject::class.java)
        spec?.let {
            val imageType = data["serialNumber"].asString
            val meta = PrintingMeta(data["name"].asString, data["printNumber"].asString, data["phone"].asString)
            submit(meta, it.sheetType!!, imageType)
        }
    }

    override fun openWithWebView(): Boolean = true

    private fun figureupload(result: PostUploadResult, bitmap: Bitmap,
                             key: String,token: String) :PostUploadResult{
        val bytes = PathUtils.bitmapToBytes(bitmap)
        val syncPut = App.getComponent().uploadManager().syncPut(bytes, key, token, null)
        if (!syncPut.isOK){
            throw RuntimeException("图片上传失败")
        }else{
            Log.i("123",result.originKey.toString())
            return result
        }
    }
}
