/*
 * Runs a checkout screen that pays either an order or a purse recharge through Alipay, WeChat,
 * purse balance, Google Play billing or PayPal. onCreate reads the "order_from" extra, binds the
 * payment rows and selects Alipay. showPrice then either reads the recharge amount or fetches the
 * order. When the order arrives, onGetOrder picks a Google Play product tier and loads the purse
 * balance. Tapping pay dispatches on payType: Alipay, WeChat and balance report back through the
 * PayLauncher callbacks set in initPayHelper, Google Play goes through onPurchasesUpdated,
 * handlePurchase and consumeProduct, and PayPal returns through onActivityResult. The hasResult
 * and paid flags set along these paths decide in onResume whether to re-enable the button or leave
 * the screen.
 */
package com.cymezo.idpicture.ui.activity.pay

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
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ConnectionResult
import com.cymezo.idpicture.bean.Purse
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.OrderResult
import com.cymezo.idpicture.bean.order.PayCheck
import com.cymezo.idpicture.bean.order.PaypalResquest
import com.cymezo.idpicture.http.HttpObserver
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.order.OrderDetailActivity
import com.cymezo.idpicture.ui.activity.recharge.RechargeActivity
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.Toasts
import com.paypal.android.sdk.payments.PayPalConfiguration
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PayPalService
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_pay.*
import org.json.JSONObject
import java.math.BigDecimal

/**
 * Implements both billing listeners so the client built in onCreate reports purchase updates and
 * product lookups straight to this activity.
 */
class PayBillActivity : ActionBarActivity(), PurchasesUpdatedListener,
    SkuDetailsResponseListener {

    /**
     * Assigned only at the end of onCreate, after showPrice has started the order fetch; it must
     * be set before querySkuDetails, payWithGoogle or consumeProduct run.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Stays 0 until showPrice reads "order_id". It is passed to every PayLauncher order call and
     * to the PayPal request.
     */
    private var orderId = 0
    /**
     * Amount in cents, as shown by feeding it to formatCentsToYuan. It is taken from the order, or
     * 0 when the order has no total, and is compared with the purse balance in rechargeInfo.
     */
    private var priceTotal = 0
    private var order: Order? = null
    /**
     * Stays null until rechargeInfo sees a non-zero balance, so tapping the balance row before
     * then does nothing.
     */
    private var onBalanceAction: (() -> Unit)? = null
    /**
     * Amount in cents, set only by selectPalpay; for example 220f becomes 2.20 USD in
     * getThingToBuy.
     */
    private var paypalprice = 0f
    /**
     * Set only by a successful showResult. onResume uses it to leave the screen, and onBackPressed
     * forwards it as "pay_result" in the recharge flow.
     */
    private var paid = false
    /**
     * Cleared when a payment starts and set when PayLauncher reports any result. onResume reads it
     * to tell that the user came back from Alipay or WeChat without an outcome.
     */
    private var hasResult = false
    /**
     * Null when the "recharge_id" extra is missing, because showPrice maps the -1 default to null.
     */
    private var rechargeId: Int? = null
    /**
     * Compared against TYPE_ORDER and TYPE_RECHARGE, with a default of 1 read in onCreate; a value
     * of -1 makes payWithWeChat skip the order call.
     */
    private var from = 0
    private var rechargeMoney = 0
    /**
     * Payment method code used by pay(): 1 Alipay, 2 WeChat, 3 balance, 5 PayPal, 6 Google Play.
     * It starts at 1, matching the selectAlipay call in onCreate.
     */
    private var payType = 1
    private val TAG: String = "wtf"

    /**
     * Cents as a decimal string, chosen by onGetOrder; it stays null until the order is loaded.
     */
    private var googlePrice: String? = null

    /**
     * Registers callbacks on the shared PayLauncher, which onDestroy resets. Success maps to
     * showResult(1) and Cancel to showResult(2), which shows the failure toast; any other result
     * shows "cancelled" and restores the button.
     */
    private fun initPayHelper() {
        PayLauncher.payResultListener = {
            hasResult = true
            when (it) {
                PayResult.Success -> {
                    showResult(1)
                }
                PayResult.Cancel -> {
                    showResult(2)
                }
                else -> {
                    Toasts.showShort(getString(R.string.cancelled))
                    enablePay()
                }
            }
        }
        // When fetching payment parameters fails, only the button and loader are restored so the
        // user can try again.
        PayLauncher.onGetParamsFailed = {
            enablePay()
        }
    }

    /**
     * The outcome of the purse payment arrives through payResultListener, not as a return value.
     */
    private fun balancePay() {
        PayLauncher.payPurseCheck(this, orderId)
    }

    /**
     * Undoes the disabling done in pay() and hides the loader; every failure and cancel path ends
     * here.
     */
    private fun enablePay() {
        enablePayButton()
        dismissLoading()
    }

    private fun enablePayButton() {
        pay.isClickable = true
        pay.setBackgroundResource(R.drawable.corner_accent_selector)
    }

    /**
     * Shows one toast for each failed check, so two toasts appear when WeChat is both missing and
     * too old. The return leaves only this method, and selectWechat still selects WeChat
     * afterwards.
     */
    private fun onSelectWechat() {
        val isInstalled = iwxapi.isWXAppInstalled()
        val isSupported = iwxapi.wxAppSupportAPI >= 570425345

        if (!isInstalled || !isSupported) {
            if (!isSupported) {
                Toasts.showStringRes(R.string.wechat_pay_not_support_extra)
            }
            if (!isInstalled) {
                Toasts.showStringRes(R.string.wechat_not_installed)
            }
            return
        }
    }

    /**
     * Greys out and disables the button first so a second tap cannot start another payment while
     * this one runs; a payType with no branch below starts nothing.
     */
    private fun pay() {
        recordClick("019")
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
            6 -> {
                payWithGoogle()
            }
            5 -> {
                payWithPalpay()
            }

        }

    }

    /**
     * A recharge pays the purse amount with the optional rechargeId, while an order is paid by its
     * id.
     */
    private fun payWithAlipay() {
        showLoading(getString(R.string.preparing_for_pay), false)
        if (from == TYPE_RECHARGE) {
            PayLauncher.payAlipayPurse(rechargeMoney, rechargeId, this)
        } else {
            PayLauncher.payAlipay(orderId, this)
        }
    }

    /**
     * The dialog title shows priceTotal converted from cents. Cancelling restores the button,
     * while confirming hands off to balancePay.
     */
    private fun payWithBalance() {
        TwoButtonAlertDialog.Builder(this)
                .setTitle(getString(R.string.balance_pay_title, FormatUtil.formatCentsToYuan(priceTotal.toLong(), false)))
                .setPositiveButton(getString(R.string.confirm)) {
                    balancePay()
                }.setNegativeButton(getString(R.string.cancel)) {
                    enablePay()
                }.create().show()

    }

    /**
     * Must match the check in onActivityResult for the PayPal result to be handled.
     */
    private  val REQUEST_CODE_PAYMENT = 1081


    /**
     * skuDetails is null until onSkuDetailsResponse stores a product, and then the button is
     * simply restored. A launch response code other than 0 (OK) also restores it; otherwise the
     * outcome arrives in onPurchasesUpdated.
     */
    private fun payWithGoogle() {
        if (skuDetails != null) {
            val billingFow = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
            val responseCode = billingClient.launchBillingFlow(this, billingFow)
            LogUtil.d(gson().toJson(responseCode))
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

    /**
     * The recharge branch sends the purse amount and optional rechargeId; any other origin except
     * -1 pays the order by id.
     */
    private fun payWithWeChat() {
        hasResult = false
        showLoading(getString(R.string.preparing_for_pay), false)
        if (from == TYPE_RECHARGE) {
            PayLauncher.payTenpayPurse(this, rechargeMoney, rechargeId, iwxapi)
        } else if (from != -1) {
            PayLauncher.payTenpay(this, orderId, iwxapi)
        }
    }


    /**
     * Clears all five rows so that only the row picked by the caller ends up marked.
     */
    private fun resetSelect() {
        alipayView.showUnselected()
        wechatView.showUnselected()
        balanceView.showUnselected()
        googleView.showUnselected()
        paypalView.showUnselected()
    }

    /**
     * Shows the yuan price from priceTotal, which stays 0 until the order is loaded.
     */
    private fun selectAlipay() {
        resetSelect()
        payType =1;
        alipayView.showSelected()
        symbol.text = "¥"
        price.text = FormatUtil.formatCentsToYuan(priceTotal.toLong(), true)

    }

    private fun selectBalance() {
        resetSelect()
        payType = 3;
        balanceView.showSelected()
        symbol.text = "¥"
        price.text = FormatUtil.formatCentsToYuan(priceTotal.toLong(), true)

    }

    /**
     * Shows googlePrice with a dollar sign. If the order has not arrived, googlePrice is null, the
     * !! throws, and the catch shows the formatted value of 1 cent instead.
     */
    private fun selectGoogle() {
        onSelectGoogle();
        resetSelect()
        payType = 6;
        googleView.showSelected()
        symbol.text = "$"
        try{

            LogUtil.d(
                googlePrice.toString()
            )
            price.text = FormatUtil.formatCentsToYuan(googlePrice!!.toLong(), true)
        }catch (e:Exception){
            price.text = FormatUtil.formatCentsToYuan(1.toLong(),true)

        }



    }

    private fun onSelectGoogle() {
    }

    /**
     * Asks for one in-app product; the answer arrives in onSkuDetailsResponse because this
     * activity is the listener.
     */
    fun querySkuDetails(id: String) {
        val skuList = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(listOf(id)).build()

        if (skuList != null) {
            billingClient.querySkuDetailsAsync(skuList, this)
        }
    }
    /**
     * Holds the first product returned by the lookup; payWithGoogle reads it.
     */
    var skuDetails: SkuDetails? = null

    /**
     * Each purchase in the list is handled in turn. Any non-OK result, user cancellation included,
     * or a null list restores the button.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                LogUtil.d(
                    gson().toJson(purchase)

                )

                handlePurchase(purchase)
            }
        } else {
            enablePay()
        }
    }

    /**
     * Only an OK response with a non-empty list stores a product. Every other code is just logged,
     * so skuDetails keeps its previous value.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                LogUtil.d(
                    "onSkuDetailsResponse: $responseCode $debugMessage"
                )

                Log.i(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list")
                } else
                    if (skuDetailsList.size >= 1) {
                        // Only the first entry is kept, since querySkuDetails asks for a single
                        // product id.
                        skuDetails = skuDetailsList[0]
                        LogUtil.d(
                            "onSkuDetailsResponse: ${skuDetails?.originalJson}"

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


    /**
     * PURCHASED goes on to consumption. PENDING keeps a loader up with the button still disabled
     * until a later update arrives, and other states do nothing here.
     */
    fun handlePurchase(purchase: Purchase) {
        LogUtil.d(
            purchase.purchaseState.toString()
        )
        LogUtil.d(
           purchase.originalJson

        )
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                dismissLoading()
                consumeProduct(purchase)

            }

            Purchase.PurchaseState.PENDING ->{
                showLoading(null, false)
            }

        }
    }

    /**
     * Consuming lets the same in-app product be bought again. Only after an OK consume is the
     * purchase JSON sent as a "googleplay" PayCheck through PayLauncher, whose listener then calls
     * showResult.
     */
    private fun consumeProduct(
        purchase: Purchase
    ) {
        try{

            LogUtil.d(     purchase.originalJson + "AAA" );
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            // A non-OK consume response does nothing further; the catch below handles only
            // exceptions thrown while building or starting the request.
            billingClient.consumeAsync(consumeParams,
                object : ConsumeResponseListener {
                    override fun onConsumeResponse(billingResult: BillingResult,
                                    outToken: String) {
                        LogUtil.d(     outToken );

                        LogUtil.d(   gson().toJson(billingResult) + "ss" );

                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            PayLauncher.setRechargeContext(orderId, this@PayBillActivity)
                            PayLauncher.payAndCheckCurrent(PayCheck("googleplay", purchase.originalJson))

                        }
                    }
                })
        }catch (e:Exception){
            e.printStackTrace()
            enablePay()
        }

    }


    

    /**
     * Uses the same tiers as onGetOrder's Google prices: backdropDress together with backdrop or
     * multiDress gives 500, backdrop or multiDress alone gives 220, backdropDress alone gives 400,
     * and none gives 100. If the order is null, the earlier value is kept, which is 0 at first.
     */
    private fun selectPalpay() {
        resetSelect()
        payType = 5;
        paypalView.showSelected();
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
        price.text = FormatUtil.formatCentsToYuan(paypalprice.toLong(), true)

    }

    /**
     * The WeChat availability check runs first, but it does not stop the selection.
     */
    private fun selectWechat() {
        onSelectWechat()
        resetSelect()
        payType = 2;
        wechatView.showSelected()
        price.text = FormatUtil.formatCentsToYuan(priceTotal.toLong(), true)
        symbol.text = "¥"
    }

    /**
     * In a recharge, a missing or zero "recharge_money" leaves the screen at once. In an order, a
     * missing id leaves, and otherwise the price is filled in later by onGetOrder.
     */
    private fun showPrice() {
        if (from == TYPE_RECHARGE) {
            rechargeMoney = intent.getIntExtra("recharge_money", 0)
            rechargeId = intent.getIntExtra("recharge_id", -1)
            if (rechargeId == -1) rechargeId = null
            if (rechargeMoney == 0) {
                onBackPressed()
                return
            }
            price.text = FormatUtil.formatCentsToYuan(rechargeMoney.toLong(), true)
        } else {
            recordClick("020")
            orderId = intent.getIntExtra("order_id", -1)
            if (orderId == -1) {
                onBackPressed()
            } else {
                fetchOrder(orderId)
            }
        }
    }

    /**
     * Any code other than 1 counts as failure. On success, a stored "ismarket" flag goes straight
     * back; otherwise a review prompt opens the market, and the paid flag then makes onResume
     * leave the screen on return.
     */
    private fun showResult(resultCode: Int) {
        if(resultCode == 1) { //对应status = 1
            recordClick("018")
            paid = true
            if (SharedPreferenceHelper.getBoolean("ismarket", false)) {
                onBackPressed()
            } else {
                TwoButtonAlertDialog.Builder(this)
                    .setTitle("觉得好用请鼓励我们给个好评哟~")
                    .setPositiveButton("去评论") {
                        SharedPreferenceHelper.putBoolean("ismarket", true)
                        IntentUtil.openMarket(this@PayBillActivity)
                    }
                    .setOkButtonColor(getColorCompat(R.color.Accent))
                    .setNegativeButton("取消") {
                        SharedPreferenceHelper.putBoolean("ismarket", false)
                        onBackPressed()
                    }
                    .create().show()
            }
        } else {
            recordClick("017")
            enablePay()
            Toasts.showStringRes(R.string.pay_fail)
        }
    }

    /**
     * Only logs the formatted code.
     */
    private fun handleError(statusCode: Int) {

        val errorMessage = String.format("Error code: %d", statusCode)
        Log.w("loadPaymentData failed", errorMessage)
    }


    /**
     * Converts cents to dollars with integer truncation and division by 100.0; for example 500f
     * gives 5.0 USD.
     */
    private fun getThingToBuy(paymentIntent: String): PayPalPayment {
        return PayPalPayment(
            BigDecimal(paypalprice.toInt() / 100.0), "USD", "智能证件照",
            paymentIntent
        )
    }

    /**
     * Opens the PayPal SDK screen with the shared config; the result comes back in
     * onActivityResult under REQUEST_CODE_PAYMENT.
     */
    fun pendingPaypal() {
         val thingToBuy =  getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE)

        val intent =  Intent(this, PaymentActivity::class.java)
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PAYPAL_CONFIG)
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy)
        startActivityForResult(intent, REQUEST_CODE_PAYMENT)
    }

    /**
     * Starts PayPalService with the same configuration used for payments; onDestroy stops it.
     */
    override fun initData() {
        super.initData()
        val intent =  Intent(this, PayPalService::class.java)

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PAYPAL_CONFIG)
        startService(intent)
    }

    /**
     * On OK with a confirmation, the PayPal payment id goes to the server together with orderId
     * and rechargeId. Cancel and any other result code restore the button.
     */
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
                    LogUtil.d( confirm.toJSONObject().toString(4));

                    LogUtil.d( confirm.payment.toJSONObject().toString(4));
                    // The confirmation is turned into text and parsed again so the "id" can be
                    // read from its "response" object.
                    val id =confirm.toJSONObject().toString(4)
                    val id2 =JSONObject(id) .getJSONObject("response").getString("id");

                    LogUtil.d(orderId.toString() + "," +id2);
                    PayLauncher.payPaypal(this, PaypalResquest(orderId, id2, rechargeId))
                }

              }else if(resultCode == Activity.RESULT_CANCELED) {
                  LogUtil.d("user cancel")
                  enablePay()

                }else{
                  enablePay()

                }
            }
        }


    /**
     * TYPE_ORDER and TYPE_RECHARGE are the values compared with from. PAYPAL_CONFIG is one object
     * shared by the service start and every payment intent.
     */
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

    /**
     * In the order flow, it opens the order detail if the order loaded, and otherwise the main
     * screen on tab 2. In the recharge flow, it returns to RechargeActivity with the paid flag. In
     * every case it ends with finish().
     */
    override fun onBackPressed() {
        recordClick("011")
        if (from == TYPE_ORDER) {
            if (paid) {
                Toasts.showShort(getString(R.string.pay_success))
                recordClick("012")
            }
            if(order == null) {
                MainActivity.tabIndex = 2
                startMainActivity()
            }else{
                startIntent(
                    Intent(this, OrderDetailActivity::class.java)
                        .putExtra("order_id", order!!.orderId)
                        .putExtra("show dialog", true)
                        .putExtra("show dialog save", true)
                )
            }
        } else {
            if (rechargeId == null) {
                recordClick("013")
            } else {
                recordClick("014")
            }
            startIntent(
                    Intent(this, RechargeActivity::class.java)
                        .putExtra("pay_result", paid)
            )
        }
        finish()
    }

    /**
     * from is read before super.onCreate, so it is already set if the base class calls back into
     * this activity during creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        from = intent.getIntExtra("order_from", 1)
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.Pay_Result_title))
        initPayHelper()
        wechatView.bind(R.drawable.icon_wechat, getString(R.string.pay_with_wechat), null)
        alipayView.bind(R.drawable.icon_alipay, getString(R.string.pay_with_alipay), null)
        selectAlipay()
        if(from != TYPE_RECHARGE) {
            paypalView.bind(R.drawable.icon_paypal, getString(R.string.pay_with_paypal), null)
            paypalView.visibility = View.VISIBLE
        }else{
            paypalView.visibility = View.GONE


        }
        showPrice()

        // enablePendingPurchases lets purchases arrive in the PENDING state that handlePurchase
        // handles. The Google row is shown only after an OK setup, and never for recharges.
        billingClient =  BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if(from != TYPE_RECHARGE) {
                        googleView.bind(R.drawable.icon_googleplay, getString(R.string.pay_with_googlepay), null)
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

    /**
     * Resets the shared PayLauncher and stops the PayPal service started in initData.
     */
    override fun onDestroy() {
        PayLauncher.reset()
        stopService(Intent(this, PayPalService::class.java))
        super.onDestroy()
    }

    /**
     * Returning from Alipay or WeChat with no reported result restores the button. A completed
     * payment, for example after the review prompt, leaves the screen.
     */
    override fun onResume() {
        super.onResume()
        //if从微信支付页面返回，支付失败
        if ((payType == 2 || payType == 1)&& !hasResult) enablePay()
        if(paid) onBackPressed()
    }

    /**
     * The balance row runs whatever rechargeInfo stored, so it has no effect until a balance
     * loads.
     */
    override fun initListeners() {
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

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    /**
     * Picks the Google Play product and its cents price from the order's extras. It then loads the
     * connection info so rechargeInfo can offer balance payment; errors there are only logged.
     */
    private fun onGetOrder(or: Order) {
        order = or
        priceTotal = or.priceTotal ?: 0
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
        price.text =  FormatUtil.formatCentsToYuan(priceTotal.toLong(), true)
        disposable.add(networkService.connection()
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ rechargeInfo(it.toString()) }, { LogUtil.e(it) }))
        dismissLoading()
    }

    /**
     * The loader is shown on subscribe and hidden on error or in onGetOrder.
     */
    private fun fetchOrder(id: Int) {
        networkService.getOrder(id)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe {
                    showLoading(null, false)
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<OrderResult>(disposable) {

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        Toasts.showError(e)
                        dismissLoading()
                    }

                    override fun onNext(result: OrderResult) {
                        val or = result.order

                        onGetOrder(or)
                    }
                })
    }

    /**
     * A missing purse or a zero balance returns early, leaving the balance row unbound and
     * onBalanceAction null. A balance of at least priceTotal selects balance payment; otherwise,
     * for example a balance of 500 against a priceTotal of 800, tapping opens a dialog offering a
     * recharge.
     */
    private fun rechargeInfo(rechargeInfo: String?) {
        val connection = gson.fromJson<ConnectionResult>(rechargeInfo, ConnectionResult::class.java)
        val purse: Purse? = connection.purse
        purse?.let {
            val balance = it.balance
            if (balance == 0) return
            val balanceFormatted = FormatUtil.formatCentsToYuan(balance.toLong(), false)
                balanceView.bind(R.drawable.icon_balance, "拍照金支付（余额${balanceFormatted}）", null)
                balanceView.visibility = View.VISIBLE;
                if(balance >= priceTotal) {
                    onBalanceAction = {selectBalance() }
                }else{
                    onBalanceAction = {
                        TwoButtonAlertDialog.Builder(this)
                            .setMessage("拍照金余额不足")
                            .setTitle( "建议您去充值或选择其他支付方式 ")
                            .setPositiveButton("去充值") {
                                recordClick("016")
                                startIntent(Intent(this, RechargeActivity::class.java))
                            }
                            .setNegativeButton("关闭") {

                                recordClick("015")
                            }.create().show()
                    }
                }
        }

    }

}
