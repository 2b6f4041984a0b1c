/*
 * Turns WeChat's response into a PayLauncher result, then closes with a fade. A pay response with
 * ERR_OK goes to payAndCheckCurrent with a "tenpay" check rather than straight to the listener; a
 * cancel reports Cancel, and other codes or non-pay responses report Failed.
 */
package com.cymezo.idpicture.wxapi

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.PayCheck
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.pay.PayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

class WXPayEntryActivity : WXActivity() {

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            notifyPayResult(resp.errCode)
        } else {
            PayLauncher.payResultListener?.invoke(PayResult.Failed)
        }
        finish()
        overridePendingTransition(R.anim.anim_exit_fade_in, R.anim.anim_exit_fade_out)
    }

    private fun notifyPayResult(errorCode: Int) {
        val payManager = PayLauncher
        // With no listener set, every code is dropped, so even ERR_OK starts no check.
        payManager.payResultListener?.let {
            when (errorCode) {
                BaseResp.ErrCode.ERR_OK -> payManager.payAndCheckCurrent(PayCheck("tenpay"))
                BaseResp.ErrCode.ERR_USER_CANCEL -> it.invoke(PayResult.Cancel)
                else -> it.invoke(PayResult.Failed)
            }
        }
    }
}
