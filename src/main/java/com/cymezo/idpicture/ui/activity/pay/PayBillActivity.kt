package com.elvera.mugshot.ui.activity.pay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.elvera.mugshot.R
import com.elvera.mugshot.bean.ConnectionResult
import com.elvera.mugshot.bean.Purse
import com.elvera.mugshot.bean.order.Order
import com.elvera.mugshot.bean.order.OrderResult
import com.elvera.mugshot.bean.order.PayCheck
import com.elvera.mugshot.bean.order.PaypalResquest
import com.elvera.mugshot.http.ProgressSubscriber
import com.elvera.mugshot.http.ResponseMapper
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.ui.ActionBarActivity
import com.elvera.mugshot.ui.activity.main.MainActivity
import com.elvera.mugshot.ui.activity.order.OrderDetailActivity
import com.elvera.mugshot.ui.activity.recharge.RechargeActivity
import com.elvera.mugshot.ui.dialog.MessageDialog
import com.elvera.mugshot.util.AccountManager
import com.elvera.mugshot.util.Analytics
import com.elvera.mugshot.util.AppPrefs
import com.elvera.mugshot.util.ColorUtils
import com.elvera.mugshot.util.Logger
import com.elvera.mugshot.util.PreferenceUtil
import com.elvera.mugshot.util.PriceFormatter
import com.elvera.mugshot.util.ToastUtils
import com.paypal.android.sdk.payments.PayPalConfiguration
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PayPalService
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_pay.*
import org.json.JSONObject
import java.math.BigDecimal

class PayBillActivity : ActionBarActivity(), AccountManager.RechargeListener, PurchasesUpdatedListener,
    SkuDetailsResponseListener {

    private lateinit var billingClient: BillingClient
    private var orderId = 0
    private var priceTotal = 0
    private var order: Order? = null
    private var onBalanceAction: (() -> Unit)? = null
    private var paypalprice = 0f
    private var paid = false
    private var hasResult = false
    private var rechargeId: Int? = null
    private var from = 0
    private var rechargeMoney = 0
    private var payType = 1
    private val TAG: String = "wtf"

    private var googlePrice: String? = null

    private fun initPayHelper() {
        PayCallbacks.setResultCallback {
            hasResult = true
            when (it) {
                PayResult.SuccessResult -> {
                    showResult(1)
                }
                PayResult.CancelResult -> {
                    showResult(2)
                }
                else -> {
                    ToastUtils.showMessage(getString(R.string.cancelled))
                    enablePay()
                }
            }
        }
        PayCallbacks.setCancelCallback {
            enablePay()
        }
    }

    private fun balancePay() {
        PayCallbacks.payByBalance(this, orderId)
    }

    private fun enablePay() {
        enablePayButton()
        hideLoading()
    }

    private fun enablePayButton() {
        pay.isClickable = true
        pay.setBackgroundResource(R.drawable.corner_accent_selector)
    }

    private fun onSelectWechat() {
        val isInstalled = wxApi.isWXAppInstalled()
        val isSupported = wxApi.wxAppSupportAPI >= 570425345

        if (!isInstalled || !isSupported) {
            if (!isSupported) {
                ToastUtils.showToastRes(R.string.wechat_pay_not_support_extra)
            }
            if (!isInstalled) {
                ToastUtils.showToastRes(R.string.wechat_not_installed)
            }
            return
        }
    }

    private fun pay() {
        Analytics.logEvent("019")
        pay.isClickable = false
        pay.setBackgroundResource(R.drawable.corner_gray)

        hasResult = false
        when (payType) {
            1 -> {
                //alipay
                payWithAlipay()
            }
            2 -> {
                //wechat
                payWithWeChat()
            }
            3 -> {
                //yue
                payWithBalance()
            }
            4 -> {
                payWithGoogle()
            }
            5 -> {
                payWithPalpay()
            }

        }

    }

    private fun payWithAlipay() {
        showLoading(R.string.preparing_for_pay)
        if (from == TYPE_RECHARGE) {
            PayCallbacks.payRecharge(rechargeMoney, rechargeId, this)
        } else {
            PayCallbacks.payOrder(orderId, this)
        }
    }

    private fun payWithBalance() {
        MessageDialog.Builder(this)
                .setMessage(getString(R.string.balance_pay_title, PriceFormatter.format(priceTotal.toLong(), false)))
                .setPositiveButton(null) {
                    balancePay()
                }.setNegativeButton(null) {
                    enablePay()
                }.create().show()

    }

    private  val REQUEST_CODE_PAYMENT = 1081


    private fun payWithGoogle() {
        if (skuDetails != null) {
            val billingFow = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
            val responseCode = billingClient.launchBillingFlow(this, billingFow)
            Logger.log(gson().toJson(responseCode))
            if (responseCode.responseCode != 0) {
                enablePay();
            }
        } else {
            enablePay()
        }
    }

    private fun payWithPalpay() {
        pendingPaypal()
    }

    private fun payWithWeChat() {
        hasResult = false
        showLoading(R.string.preparing_for_pay)
        if (from == TYPE_RECHARGE) {
            PayCallbacks.payRechargeWithWechat(this, rechargeMoney, rechargeId, wxApi)
        } else if (from != -1) {
            PayCallbacks.payOrderWithWechat(this, orderId, wxApi)
        }
    }


    private fun resetSelect() {
        alipayView.uncheck()
        wechatView.uncheck()
        balanceView.uncheck()
        googleView.uncheck()
        paypalView.uncheck()
    }

    private fun selectAlipay() {
        resetSelect()
        payType =1;
        alipayView.check()
        symbol.text = "¥"
        price.text = PriceFormatter.format(priceTotal.toLong(), true)

    }

    private fun selectBalance() {
        resetSelect()
        payType = 3;
        balanceView.check()
        symbol.text = "¥"
        price.text = PriceFormatter.format(priceTotal.toLong(), true)

    }

    private fun selectGoogle() {
        onSelectGoogle();
        resetSelect()
        payType = 4;
        googleView.check()
        symbol.text = "$"
        try{

            Logger.log(
                googlePrice.toString()
            )
            price.text = PriceFormatter.format(googlePrice!!.toLong(), true)
        }catch (e:Exception){
            price.text = PriceFormatter.format(1.toLong(),true)

        }



    }

    private fun onSelectGoogle() {
    }

    fun querySkuDetails(id: String) {
        val skuList = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(listOf(id)).build()

        if (skuList != null) {
            billingClient.querySkuDetailsAsync(skuList, this)
        }
    }
    var skuDetails: SkuDetails? = null

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                Logger.log(
                    gson().toJson(purchase)

                )

                handlePurchase(purchase)
            }
        } else {
            enablePay()
        }
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Logger.log(
                    "onSkuDetailsResponse: $responseCode $debugMessage"
                )

                Log.i(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list")
                } else
                    if (skuDetailsList.size >= 1) {
                        skuDetails = skuDetailsList[0]
                        Logger.log(
                            "onSkuDetailsResponse: ${skuDetails?.晚晚晩()}"

                        )

                    }
            }


            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,

            BillingClient.BillingResponseCode.DEVELOPER_ERROR,

            BillingClient.BillingResponseCode.ERROR -> {
                Log.e(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            }




            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,

            BillingClient.BillingResponseCode.USER_CANCELED,

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                Log.wtf(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            }
            else -> {
            }
        }

    }


    fun handlePurchase(purchase: Purchase) {
        Logger.log(
            purchase.purchaseState.toString()
        )
        Logger.log(
           purchase.晩()

        )
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                hideLoading()
                consumeProduct(purchase)

            }

            Purchase.PurchaseState.PENDING ->{
                showLoading()
            }

        }
    }

    private fun consumeProduct(
        purchase: Purchase
    ) {
        try{

            Logger.log(     purchase.晩() + "AAA" );
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.consumeAsync(consumeParams,
                object : ConsumeResponseListener {
                    override fun onConsumeResponse(billingResult: BillingResult,
                                    outToken: String) {
                        Logger.log(     outToken );

                        Logger.log(   gson().toJson(billingResult) + "ss" );

                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            PayCallbacks.notifyPaid(
                                orderId,
                                this@PayBillActivity
                            )
                            PayCallbacks.checkPay(PayCheck("googleplay", null, true))

                        }
                    }
                })
        }catch (e:Exception){
            e.printStackTrace()
            enablePay()
        }

    }


    

    private fun selectPalpay() {
        resetSelect()
        payType = 5;
        paypalView.check();
        order?.let {
            if(it.backdropDress != null && (it.backdrop != null || it.multiDress != null)) {
                paypalprice = 500f
            }else if(it.backdrop != null || it.multiDress != null) {
                paypalprice = 220f
            }else if(it.backdropDress != null && it.backdrop == null && it.multiDress == null) {
                paypalprice = 400f
            }
            else{
                paypalprice = 100f
            }

        }
        symbol.text = "$"
        price.text = PriceFormatter.format(paypalprice.toLong(), true)

    }

    private fun selectWechat() {
        onSelectWechat()
        resetSelect()
        payType = 2;
        wechatView.check()
        price.text = PriceFormatter.format(priceTotal.toLong(), true)
        symbol.text = "¥"
    }

    private fun showPrice() {
        if (from == TYPE_RECHARGE) {
            rechargeMoney = intent.getIntExtra("recharge_money", 0)
            rechargeId = intent.getIntExtra("recharge_id", -1)
            if (rechargeId == -1) rechargeId = null
            if (rechargeMoney == 0) {
                onBackPressed()
                return
            }
            price.text = PriceFormatter.format(rechargeMoney.toLong(), true)
        } else {
            Analytics.logEvent("020")
            orderId = intent.getIntExtra("order_id", -1)
            if (orderId == -1) {
                onBackPressed()
            } else {
                fetchOrder(orderId)
            }
        }
    }

    private fun showResult(resultCode: Int) {
        if(resultCode == 1) { //对应status = 1
            Analytics.logEvent("018")
            paid = true
            if (AppPrefs.getBoolean("ismarket", false)) {
                onBackPressed()
            } else {
                MessageDialog.Builder(this)
                    .setMessage("觉得好用请鼓励我们给个好评哟~")
                    .setPositiveButton("去评论") {
                        AppPrefs.setBoolean("ismarket", true)
                        PreferenceUtil.openMarket(this@PayBillActivity)
                    }
                    .setPositiveButtonColor(ColorUtils.getColor(this, R.color.Accent))
                    .setNegativeButton("取消") {
                        AppPrefs.setBoolean("ismarket", false)
                        onBackPressed()
                    }
                    .create().show()
            }
        } else {
            Analytics.logEvent("017")
            enablePay()
            ToastUtils.showToastRes(R.string.pay_fail)
        }
    }

    private fun handleError(statusCode: Int) {

        val errorMessage = String.format("Error code: %d", statusCode)
        Log.w("loadPaymentData failed", errorMessage)
    }


    private fun getThingToBuy(paymentIntent: String): PayPalPayment {
        return PayPalPayment(
            BigDecimal(paypalprice.toInt() / 100.0), "USD", "智能证件照",
            paymentIntent
        )
    }

    fun pendingPaypal() {
         val thingToBuy =  getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE)

        val intent =  Intent(this, PaymentActivity::class.java)
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PAYPAL_CONFIG)
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy)
        startActivityForResult(intent, REQUEST_CODE_PAYMENT)
    }

    override fun initView() {
        super.initView()
        val intent =  Intent(this, PayPalService::class.java)

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PAYPAL_CONFIG)
        startService(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PAYMENT) {
           if (resultCode ==  Activity.RESULT_OK) {
               var confirm: PaymentConfirmation? = null;
               if(data != null){
                   confirm = data.getParcelableExtra<PaymentConfirmation>(
                       PaymentActivity.EXTRA_RESULT_CONFIRMATION)

               }
              if (confirm != null) {
                    Logger.logJson( confirm.晚晩().toString(4));

                    Logger.logJson( confirm.晩().晩晩晚晚().toString(4));
                    val id =confirm.晚晩().toString(4)
                    val id2 =JSONObject(id) .getJSONObject("response").getString("id");

                    Logger.log(orderId.toString() + "," +id2);
                    PayCallbacks.submitPaypal(this, PaypalResquest(orderId, id2, rechargeId))
                }

              }else if(resultCode == Activity.RESULT_CANCELED) {
                  Logger.logJson("user cancel")
                  enablePay()

                }else{
                  enablePay()

                }
            }
        }


    companion object {



        const val TYPE_ORDER = 1
        const val TYPE_RECHARGE = 3

        private var PAY_FROM_DEFAULT = 2 // 从订单还是充值页
        private val PAYPAL_ENVIRONMENT ="live"

        private val PAYPAL_CLIENT_ID  =
            "YOUR_PAYPAL_CLIENT_ID"
        private val PAYPAL_CONFIG = PayPalConfiguration()
            .environment(PAYPAL_ENVIRONMENT)
            .clientId(PAYPAL_CLIENT_ID)
        .acceptCreditCards(true)
        .merchantName("Example Merchant")
        .merchantPrivacyPolicyUri(
            Uri.parse("https://www.example.com/privacy"))
            .merchantUserAgreementUri(
                Uri.parse("https://www.example.com/legal"))
    }

    override fun onBackPressed() {
        Analytics.logEvent("011")
        if (from == TYPE_ORDER) {
            if (paid) {
                ToastUtils.showToast(getString(R.string.pay_success))
                Analytics.logEvent("012")
            }
            if(order == null) {
                MainActivity.launch(1)
                goToMain()
            }else{
                openActivity(
                    Intent(this, OrderDetailActivity::class.java)
                        .putExtra("order_id", order!!.orderId)
                        .putExtra("show dialog", true)
                        .putExtra("show dialog save", true)
                )
            }
        } else {
            if (rechargeId == null) {
                Analytics.logEvent("013")
            } else {
                Analytics.logEvent("014")
            }
            openActivity(
                    Intent(this, RechargeActivity::class.java)
                        .putExtra("pay_result", paid)
            )
        }
        finish()
        finishPayFlow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        from = intent.getIntExtra("order_from", 1)
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.Pay_Result_title))
        initPayHelper()
        wechatView.setIconAndName(R.drawable.icon_wechat, getString(R.string.pay_with_wechat))
        alipayView.setIconAndName(R.drawable.icon_alipay, getString(R.string.pay_with_alipay))
        selectAlipay()
        if(from != TYPE_RECHARGE) {
            paypalView.setIconAndName(R.drawable.icon_paypal, getString(R.string.pay_with_paypal))
            paypalView.visibility = View.VISIBLE
        }else{
            paypalView.visibility = View.GONE


        }
        showPrice()

        billingClient =  BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if(from != TYPE_RECHARGE) {
                        googleView.setIconAndName(R.drawable.icon_googleplay, getString(R.string.pay_with_googlepay))
                        googleView.visibility = View.VISIBLE

                    }else{
                        googleView.visibility = View.GONE


                    }
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun onDestroy() {
        accountStore.get().unregister(this, this)
        PayCallbacks.clear()
        stopService(Intent(this, PayPalService::class.java))
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        //if从微信支付页面返回，支付失败
        if ((payType == 2 || payType == 1)&& !hasResult) enablePay()
        if(paid) onBackPressed()
    }

    override fun setAllListener() {
        alipayView.setOnClickListener { selectAlipay() }
        wechatView.setOnClickListener { selectWechat() }
        googleView.setOnClickListener { selectGoogle() }
        paypalView.setOnClickListener { selectPalpay() }
        balanceView.setOnClickListener {
            onBalanceAction?.invoke()
        }
        pay.setOnClickListener {
            pay()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_pay
    }

    private fun onGetOrder(or: Order) {
        order = or
        priceTotal = or.priceTotal
        if(or.backdropDress != null && (or.backdrop != null || or.multiDress != null) ) {
            querySkuDetails("release_multbackdropdressedprice")
            googlePrice = "500"
        }else if(or.backdrop != null|| or.multiDress != null) {
            querySkuDetails("release_multibackdropsprice")
            googlePrice = "220"
        }else if(or.backdropDress != null && or.backdrop == null&& or.multiDress == null ) {
            querySkuDetails("release_backdropdressedprice")
            googlePrice = "400"
        }
        else{
            querySkuDetails("release_price")
            googlePrice = "100"
        }
        price.text =  PriceFormatter.format(priceTotal.toLong(), true)
        accountStore.get().register(this, this)
        accountStore.get().setRechargeEnabled(false)
        hideLoading()
    }

    private fun fetchOrder(id: Int) {
        api.getOrder(id)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe {
                    showLoading()
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ProgressSubscriber<OrderResult>(getProgressContext()) {

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ToastUtils.showError(e)
                        hideLoading()
                    }

                    override fun onNext(result: OrderResult) {
                        val or = result.order

                        onGetOrder(or)
                    }
                })
    }

    override fun rechargeInfo(type: Int, rechargeInfo: String?) {
        val connection = gson.fromJson<ConnectionResult>(rechargeInfo, ConnectionResult::class.java)
        val purse: Purse? = connection.purse
        purse?.let {
            val balance = it.balance
            if (balance == 0L) return
            val balanceFormatted = PriceFormatter.format(balance, false)
                balanceView.setIconAndName(R.drawable.icon_balance, "拍照金支付（余额${balanceFormatted}）")
                balanceView.visibility = View.VISIBLE;
                if(balance >= priceTotal) {
                    onBalanceAction = {selectBalance() }
                }else{
                    onBalanceAction = {
                        MessageDialog.Builder(getPayContext())
                            .setMessage("拍照金余额不足")
                            .setTitle( "建议您去充值或选择其他支付方式 ")
                            .setPositiveButton("去充值") {
                                Analytics.logEvent("016")
                                openActivity(Intent(this, RechargeActivity::class.java))
                            }
                            .setNegativeButton("关闭") {

                                Analytics.logEvent("015")
                            }.create().show()
                    }
                }
        }

    }

    override fun cancelConnect() {
    }

    override fun notConnectAccount() {
    }

    override fun requestFail() {
    }
}
