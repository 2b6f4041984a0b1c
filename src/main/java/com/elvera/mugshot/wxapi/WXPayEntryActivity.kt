/*
 * Receives WeChat SDK responses and forwards payment outcomes to the shared PayCallbacks. It
 * finishes the activity after every response. Responses of other types are reported as
 * cancellation.
 */
package com.elvera.mugshot.wxapi

import com.elvera.mugshot.bean.order.PayCheck
import com.elvera.mugshot.ui.activity.pay.PayCallbacks
import com.elvera.mugshot.ui.activity.pay.PayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * 微信回调页
 */
class WXPayEntryActivity : WXActivity() {

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            handleResult(resp.errCode)
        } else {
            PayCallbacks.callback?.invoke(PayResult.CancelResult)
        }
        this.finish()
    }

    private fun handleResult(errCode: Int) {
        PayCallbacks.callback?.let {
            // Code 0 starts a check through PayCallbacks instead of reporting success, and -2
            // reports failure. Other codes report cancellation. Nothing happens without a
            // registered callback.
            when (errCode) {
                0 -> PayCallbacks.startCheck(PayCheck("tenpay"))
                -2 -> it.invoke(PayResult.FailResult)
                else -> it.invoke(PayResult.CancelResult)
            }
        }
    }
}
