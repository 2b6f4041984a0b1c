/*
 * Starts payments through Alipay, WeChat Pay and PayPal, and reports the outcome through one
 * shared listener. Each entry point fetches signed parameters from the network service and hands
 * them to the payment SDK. For Alipay, the SDK result is sent back to the server for verification
 * before Success is reported. The fields currentActivity and rechargeId link a payment start to
 * the later payAndCheckCurrent call, and group and purse payments clear rechargeId. Each
 * subscription is added to the calling activity's disposable container.
 */
package com.cymezo.idpicture.ui.activity.pay

import android.annotation.SuppressLint
import android.content.Intent
import androidx.collection.ArrayMap
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonObject
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.AlipayParamsResult
import com.cymezo.idpicture.bean.order.PayCheck
import com.cymezo.idpicture.bean.order.PaypalResquest
import com.cymezo.idpicture.bean.order.TenpayParams
import com.cymezo.idpicture.bean.order.TenpayParamsResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.util.AliPayResult
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.view.maskEdit.Action
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * 支付启动器
 *
 */
object PayLauncher {
    /**
     * Receives the final PayResult of the flows. Because it is one field on a singleton, a later
     * assignment replaces the earlier listener, and reset clears it.
     */
    var payResultListener: PayListener? = null
        set(value) {
            field = value
        }

    /**
     * Invoked when fetching payment parameters fails for the Alipay order, group and purse flows
     * and the WeChat group and purse flows. payTenpay fetch errors go through handlePayError
     * instead and do not call it.
     */
    var onGetParamsFailed: Action? = null
        set(value) {
            field = value
        }

    /**
     * Supplies payAndCheckCurrent with its disposable container and loading UI. If rechargeId is
     * set but this is null, that call does nothing at all and no listener is notified.
     */
    private var currentActivity: BaseActivity? = null
    /**
     * Server order id of a pending recharge. Null means there is nothing to verify, so
     * payAndCheckCurrent reports Success straight away.
     */
    private var rechargeId: Int? = null

    /**
     * Fetches Alipay parameters for recharge order id and launches the SDK, storing id and
     * activity first so payAndCheckCurrent can verify the result later. The SDK is started inside
     * map: startAlipayFromParams subscribes a second chain, and this outer chain only emits Unit.
     */
    @SuppressLint("CheckResult")
    fun payAlipay(id: Int, activity: BaseActivity) {
        currentActivity = activity
        rechargeId = id
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .getAlipayParams(id)
                    .map(ResponseBodyMapper())
                    .map { startAlipayFromParams(activity, it) }
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe(
                        { ignoreResult(it) },
                        { onAlipayError(it) }
                    )
            )
        }
    }

    /**
     * Shared by payAlipay and payAlipayGroup. It shows the error and notifies onGetParamsFailed,
     * not payResultListener.
     */
    private fun onAlipayError(e: Throwable) {
        Toasts.showError(e)
        onGetParamsFailed?.invoke()
    }

    private fun startAlipayFromParams(activity: BaseActivity, result: AlipayParamsResult) {
        payAlipayOrder(result.alipay.params, activity)
    }

    /**
     * Success handler for payAlipay, whose chain emits only Unit once the SDK flow has been
     * started.
     */
    private fun ignoreResult(value: Unit) {}

    /**
     * Verifies a finished payment with the server for the stored rechargeId. With no rechargeId it
     * reports Success without any request, which is the case after group or purse payments or
     * after reset. Any error left after the retry policy shows the fixed "already paid" toast and
     * reports Failed.
     */
    @SuppressLint("CheckResult")
    fun payAndCheckCurrent(payCheck: PayCheck) {
        rechargeId ?: run {
            payResultListener?.invoke(PayResult.Success)
            return
        }
        currentActivity?.apply {
            disposable.add(
                App.instance.appComponent.networkService
                    .payAndCheck(rechargeId!!, payCheck)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .retryWhen(HttpErrorHandler.createRetryPolicy())
                    .doOnSubscribe {
                        // doOnSubscribe sits after retryWhen, so the toast shows once per call
                        // even when the request is retried. doOnTerminate runs on completion or
                        // error, not on dispose.
                        showWaitForPayResultCheck(it)
                    }
                    .doOnTerminate {
                        hideLoadingAfterPay()
                    }
                    .subscribe(
                        { onTeamPaySuccess(it) },
                        { onAlreadyPaidPurseError(it) }
                    )
            )
        }
    }

    /**
     * Error handler of payAndTeamCheck2. It reports Failed without showing the error.
     */
    private fun onTeamPayCheckError(e: Throwable) {
        payResultListener?.invoke(PayResult.Failed)
    }

    private fun onTeamPaySuccess(result: JsonObject) {
        payResultListener?.invoke(PayResult.Success)
    }

    private fun showWaitForPayResultCheck(c: io.reactivex.disposables.Disposable) {
        currentActivity?.showToastRes(R.string.wait_for_pay_result)
    }

    private fun hideLoadingAfterPay() {
        currentActivity?.dismissLoading()
    }

    /**
     * Runs the Alipay SDK with a signed order string the caller already has. fromCallable defers
     * payV2 until subscription; the returned map goes to handleAlipayResult, and a thrown
     * exception goes to handlePayError. It overwrites currentActivity but leaves rechargeId
     * untouched.
     */
    fun payAlipayOrder(
        params: String,
        activity: BaseActivity
    ) {
        currentActivity = activity
        with(activity) {
            disposable.add(
                Observable.fromCallable { payWithAlipaySdk(activity, params) }
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe(
                        { onAlipaySdkResult(it) },
                        { onAlipaySdkError(it) }
                    )
            )
        }
    }

    private fun payWithAlipaySdk(activity: BaseActivity, params: String): Map<String, String> {
        // payV2 returns only after the user leaves the Alipay screen. The argument true asks the
        // SDK to show its loading indicator.
        return PayTask(activity).payV2(params, true)
    }

    private fun onAlipaySdkResult(map: Map<String, String>) {
        handleAlipayResult(map)
    }

    private fun onAlipaySdkError(e: Throwable) {
        handlePayError(e)
    }

    /**
     * Maps the SDK result. A missing resultStatus gives Failed. A success status sends the raw
     * "result" string as a PayCheck of type alipay through payAndCheckCurrent, so Success waits
     * for that check. A cancel status gives Cancel, and any other status gives Failed.
     * AliPayResult decides which statuses count as success or cancel.
     */
    private fun handleAlipayResult(map: Map<String, String>) {
        val resultStatus = map.get("resultStatus")
        if (resultStatus == null) {
            payResultListener?.invoke(PayResult.Failed)
            return
        }
        val alipayResult = AliPayResult(resultStatus)
        if (alipayResult.isSuccess()) {
            // map.get("result") may be null here, and it is passed on unchanged.
            payAndCheckCurrent(PayCheck("alipay", map.get("result")))
        } else if (alipayResult.isCanceled()) {
            payResultListener?.invoke(PayResult.Cancel)
        } else {
            payResultListener?.invoke(PayResult.Failed)
        }
    }

    /**
     * Errors matched by isCustomCode10088 are reported as Success with no toast. Every other error
     * shows a toast and reports Failed.
     */
    private fun handlePayError(e: Throwable) {
        if (HttpErrorHandler.isCustomCode10088(e)) {      //支付完成
            payResultListener?.invoke(PayResult.Success)
        } else {
            Toasts.showError(e)
            payResultListener?.invoke(PayResult.Failed)
        }
    }

    /**
     * Pays for a group: it posts group_id=id and launches Alipay with the returned params.
     * rechargeId is cleared, so a successful SDK result later becomes Success from
     * payAndCheckCurrent without a server check.
     */
    fun payAlipayGroup(id: Int, activity: BaseActivity) {
        currentActivity = activity
        rechargeId = null
        val params: ArrayMap<String, Int> = ArrayMap()
        params.put("group_id", id)
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .postGroupAlipayParams(params)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe(
                        { startAlipayFromResult(activity, it) },
                        { onAlipayError(it) }
                    )
            )
        }
    }

    /**
     * Tops up the purse. fee is always sent, and topup_sale_id only when it is not null: (100,
     * null) posts fee=100, while (100, 7) posts fee=100 and topup_sale_id=7. Like the group flow,
     * it clears rechargeId.
     */
    fun payAlipayPurse(rechargeMoney: Int, topupSaleId: Int?, activity: BaseActivity) {
        currentActivity = activity
        rechargeId = null
        val params: ArrayMap<String, Int> = ArrayMap()
        params.put("fee", rechargeMoney)
        topupSaleId?.let { params.put("topup_sale_id", it) }
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .postPurseAlipayParams(params)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe(
                        { startAlipayPurse(activity, it) },
                        { onAlipayPurseError(it) }
                    )
            )
        }
    }

    private fun startAlipayPurse(activity: BaseActivity, result: AlipayParamsResult) {
        payAlipayOrder(result.alipay.params, activity)
    }

    /**
     * Used only by payAlipayPurse. It behaves like onAlipayError.
     */
    private fun onAlipayPurseError(e: Throwable) {
        Toasts.showError(e)
        onGetParamsFailed?.invoke()
    }


    /**
     * Verifies a payment against an explicit order id, without reading or changing currentActivity
     * or rechargeId. integer is dereferenced with !! while the request is built, so a null value
     * throws before anything is subscribed. Callers must pass it.
     */
    fun payAndCheckAlipay(payCheck: PayCheck, integer: Int? = null, activity: BaseActivity) {
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .payAndCheck(integer!!, payCheck)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .retryWhen(HttpErrorHandler.createRetryPolicy())
                    .doOnSubscribe {
                        showWaitForPayResult(activity, it)
                    }
                    .doOnTerminate {
                        hideLoadingCheck(activity)
                    }
                    .subscribe(
                        { onAlipayCheckSuccess(it) },
                        { onAlreadyPaidError(it) }
                    )
            )
        }
    }

    private fun showWaitForPayResult(activity: BaseActivity, c: io.reactivex.disposables.Disposable) {
        activity.showToastRes(R.string.wait_for_pay_result)
    }

    private fun onAlipayCheckSuccess(result: JsonObject) {
        payResultListener?.invoke(PayResult.Success)
    }

    /**
     * Every verification error from payAndCheckAlipay lands here. It shows the fixed "already
     * paid, do not pay again" toast and reports Failed.
     */
    private fun onAlreadyPaidError(e: Throwable) {
        Toasts.showLong("已支付，请勿重复支付")
        payResultListener?.invoke(PayResult.Failed)
    }

    private fun hideLoadingCheck(activity: BaseActivity) {
        activity.dismissLoading()
    }

    /**
     * Pays order id from the purse balance by sending PayCheck("purse", null). It uses
     * loadingTransformer and no retry policy, so one failure shows the error and reports Failed.
     */
    fun payPurseCheck(activity: BaseActivity, id: Int) {
        val payCheck = PayCheck("purse", null)
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .payAndCheck(id, payCheck)
                    .map(ResponseBodyMapper())
                    .compose(loadingTransformer<JsonObject>(activity))
                    .subscribe(
                        { onPursePaySuccess(it) },
                        { onPurseCheckError(it) }
                    )
            )
        }
    }

    private fun onPurseCheckError(e: Throwable) {
        Toasts.showError(e)
        payResultListener?.invoke(PayResult.Failed)
    }

    private fun onPursePaySuccess(result: JsonObject) {
        payResultListener?.invoke(PayResult.Success)
    }

    /**
     * Same verification pattern as payAndCheckAlipay, but it calls payAndTeamCheck: retry, a wait
     * toast on subscribe and dismissLoading on termination. Unlike payAndCheckAlipay, errors
     * report Failed without a toast.
     */
    fun payAndTeamCheck2(id: Int, payCheck: PayCheck, activity: BaseActivity) {
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .payAndTeamCheck(id, payCheck)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .retryWhen(HttpErrorHandler.createRetryPolicy())
                    .doOnSubscribe {
                        showWaitForPayResultAlipay(activity, it)
                    }
                    .doOnTerminate {
                        hideLoadingTeam(activity)
                    }
                    .subscribe(
                        { onPayCheckSuccess(it) },
                        { onTeamPayCheckError(it) }
                    )
            )
        }
    }

    private fun hideLoadingTeam(activity: BaseActivity) {
        activity.dismissLoading()
    }

    private fun onPayCheckSuccess(result: JsonObject) {
        payResultListener?.invoke(PayResult.Success)
    }

    private fun showWaitForPayResultAlipay(activity: BaseActivity, c: io.reactivex.disposables.Disposable) {
        activity.showToastRes(R.string.wait_for_pay_result)
    }

    private fun onAlreadyPaidPurseError(e: Throwable) {
        Toasts.showLong("已支付，请勿重复支付")
        payResultListener?.invoke(PayResult.Failed)
    }

    /**
     * Sends a PayPal payment for server verification, retried under the retry policy. A response
     * reports Success and a remaining error reports Failed. It sets currentActivity but leaves
     * rechargeId as it was.
     */
    @SuppressLint("CheckResult")
    fun payPaypal(activity: BaseActivity, payCheck: PaypalResquest) {
        currentActivity = activity
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .paypalVerify(payCheck)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .retryWhen(HttpErrorHandler.createRetryPolicy())
                    .doOnSubscribe {
                        showWaitForPayResultPaypal(activity, it)
                    }
                    .doOnTerminate {
                        hideLoadingPaypal(activity)
                    }
                    .subscribe(
                        { onPaypalSuccess(it) },
                        { onPaypalError(it) }
                    )
            )
        }
    }

    @SuppressLint("CheckResult")
    fun sendTenpayRequest(params: TenpayParams, wxapi: IWXAPI) {
        val request = PayReq()
        request.appId = params.appId
        request.partnerId = params.partnerId
        request.prepayId = params.prepayId
        request.nonceStr = params.nonceStr
        request.timeStamp = params.timeStamp.toString()
        request.packageValue = params.packageValue
        request.sign = params.sign

        wxapi.registerApp(params.appId)
        wxapi.sendReq(request)
    }

    /**
     * 做日志记录
     *
     *
     */
    @SuppressLint("CheckResult")
    fun sendTenpayRequestWithLog(params: TenpayParams, wxapi: IWXAPI) {
        // Builds the same request as sendTenpayRequest. The only addition is the debug log of the
        // serialised request.
        val request = PayReq()
        request.appId = params.appId
        request.partnerId = params.partnerId
        request.prepayId = params.prepayId
        request.nonceStr = params.nonceStr
        request.timeStamp = params.timeStamp.toString()
        request.packageValue = params.packageValue
        request.sign = params.sign

        val log = App.instance.appComponent.gson.toJson(request).toString()
        LogUtil.d(log)

        wxapi.registerApp(params.appId)
        wxapi.sendReq(request)
    }

    /**
     * 微信支付，按 group_id 获取参数
     *
     */
    fun payTenpayGroup(activity: BaseActivity, groupId: Int, wxapi: IWXAPI) {
        // Clears rechargeId like the Alipay group flow. Fetched params go straight to WeChat
        // through sendTenpayRequestWithLog, and fetch errors go to onGetParamsFailed.
        currentActivity = activity
        rechargeId = null
        val params: ArrayMap<String, Int> = ArrayMap()
        params.put("group_id", groupId)
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .postGroupTenPayParams(params)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe(
                        { onTenpayGroupResult(wxapi, it) },
                        { onTenpayGroupError(it) }
                    )
            )
        }
    }

    /**
     * WeChat payment for a recharge order: it stores id and activity as shared state, then sends
     * the fetched params to WeChat. Fetch errors go through handlePayError, so an error matched by
     * isCustomCode10088 is reported as Success rather than reaching onGetParamsFailed.
     */
    fun payTenpay(activity: BaseActivity, id: Int, wxapi: IWXAPI) {
        currentActivity = activity
        rechargeId = id
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .getTenPayParams(id)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe(
                        { onTenpayResult(wxapi, it) },
                        { onTenpayError(it) }
                    )
            )
        }
    }

    private fun onTenpayResult(wxapi: IWXAPI, result: TenpayParamsResult) {
        sendTenpayRequestWithLog(result.tenpay, wxapi)
    }

    /**
     * Sends the same fee and optional topup_sale_id parameters as payAlipayPurse, but requests
     * WeChat parameters. It also clears rechargeId.
     */
    fun payTenpayPurse(activity: BaseActivity, rechargeMoney: Int, topupSaleId: Int?, wxapi: IWXAPI) {
        currentActivity = activity
        rechargeId = null
        val params: ArrayMap<String, Int> = ArrayMap()
        params.put("fee", rechargeMoney)
        topupSaleId?.let { params.put("topup_sale_id", it) }
        with(activity) {
            disposable.add(
                App.instance.appComponent.networkService
                    .postPurseTenPayParams(params)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe(
                        { onTenpayPurseResult(wxapi, it) },
                        { onTenpayPurseError(it) }
                    )
            )
        }
    }

    private fun onTenpayGroupResult(wxapi: IWXAPI, result: TenpayParamsResult) {
        sendTenpayRequestWithLog(result.tenpay, wxapi)
    }

    private fun onTenpayGroupError(e: Throwable) {
        Toasts.showError(e)
        onGetParamsFailed?.invoke()
    }

    private fun onTenpayPurseResult(wxapi: IWXAPI, result: TenpayParamsResult) {
        sendTenpayRequestWithLog(result.tenpay, wxapi)
    }

    private fun onTenpayPurseError(e: Throwable) {
        Toasts.showError(e)
        onGetParamsFailed?.invoke()
    }

    private fun onTenpayError(e: Throwable) {
        handlePayError(e)
    }

    private fun onPaypalSuccess(result: JsonObject) {
        payResultListener?.invoke(PayResult.Success)
    }

    private fun startAlipayFromResult(activity: BaseActivity, result: AlipayParamsResult) {
        payAlipayOrder(result.alipay.params, activity)
    }

    private fun onPaypalError(e: Throwable) {
        payResultListener?.invoke(PayResult.Failed)
    }

    /**
     * Wraps applyLoadingTransform so it can be passed to compose. It adds error mapping, a loading
     * toast on subscribe and dismissLoading on completion or error. Only payPurseCheck uses it.
     */
    private fun <T> loadingTransformer(activity: BaseActivity): ObservableTransformer<T, T> {
        return ObservableTransformer { it.applyLoadingTransform(activity) }
    }

    private fun <T> Observable<T>.applyLoadingTransform(activity: BaseActivity): Observable<T> {
        return compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { showLoadingData(activity, it) }
            .doOnTerminate { hideLoadingAlipay(activity) }
    }

    private fun showLoadingData(activity: BaseActivity, c: io.reactivex.disposables.Disposable) {
        activity.showToastRes(R.string.loading_data)
    }

    private fun hideLoadingAlipay(activity: BaseActivity) {
        activity.dismissLoading()
    }

    private fun showWaitForPayResultPaypal(activity: BaseActivity, c: io.reactivex.disposables.Disposable) {
        activity.showToastRes(R.string.wait_for_pay_result)
    }

    private fun hideLoadingPaypal(activity: BaseActivity) {
        activity.dismissLoading()
    }


    /**
     * Opens PayBillActivity for a result with request code 1000, so the outcome returns to the
     * calling activity's onActivityResult under that code. change defaults to -1, and both flags
     * default to false.
     */
    fun openPayBillActivity(
        activity: BaseActivity,
        orderFrom: Int,
        orderId: Int,
        change: Int = -1,
        ordersaveFrom: Boolean = false,
        spectype: Boolean = false,
        payfrom: String = ""
    ) {
        activity.startActivityForResult(
            Intent(activity, PayBillActivity::class.java)
                .putExtra("order_from", orderFrom)
                .putExtra("order_id", orderId)
                .putExtra("changetype", change)
                .putExtra("ordersaveFrom", ordersaveFrom)
                .putExtra("spectype", spectype)
                .putExtra("payfrom",payfrom),
            1000
        )
    }


    /**
     * Shorthand for openPayBillActivity that forwards from as payfrom and always leaves spectype
     * false.
     */
    fun launch(activity: BaseActivity, orderFrom: Int, orderId: Int, change: Int = -1, ordersaveFrom: Boolean = false, from: String = "") {
        openPayBillActivity(activity, orderFrom, orderId, change, ordersaveFrom, payfrom = from)
    }

    /**
     * Sets the shared state payAndCheckCurrent reads. Call it before payAndCheckCurrent when no
     * payAlipay or payTenpay call has stored them.
     */
    fun setRechargeContext(id: Int, activity: BaseActivity) {
        currentActivity = activity
        rechargeId = id
    }

    /**
     * Clears the listener and the shared state; onGetParamsFailed stays set. After reset,
     * payAndCheckCurrent would report Success without a request, but that Success reaches no one
     * until a listener is set again.
     */
    fun reset() {
        payResultListener = null
        currentActivity = null
        rechargeId = null
    }
}
