/*
 * Takes the SDK's result callbacks and passes each outcome to whichever callback slots are filled
 * at that moment. onResp sorts on the response type: login results go to CallbackHolder, share
 * results go to ShareCallbackHolder, and every branch closes the activity. Each slot is called
 * with ?., so an empty slot drops the result without error.
 */
package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.R
import callback.CallbackHolder
import callback.ShareCallbackHolder
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

class WXEntryActivity : WXBaseActivity() {

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {

        // Any exception thrown while handling, such as a failed cast, also closes the activity
        // rather than leaving it open.
        try {
            when (resp.type) {

                ConstantsAPI.COMMAND_SENDAUTH -> {    //app 登录
                    handleAuthResp(resp)
                    finish()
                }


                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    handleShareResp(resp)
                    finish()
                }

                ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
                    finish()
                }


                else -> finish()
            }


        } catch (e: Exception) {
            finish()
        }
    }


    private fun handleAuthResp(resp: BaseResp) {

        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {      //授权成功
                // Only a successful auth response is cast, and its code is passed to the fragment,
                // which forwards it to the page.
                val response = resp as SendAuth.Resp
                val code = response.code
                CallbackHolder.authSuccessCallback?.invoke(code)

            }

            // Cancel, deny and any other error code each send their own text to the toast slot,
            // not to the success slot.
            BaseResp.ErrCode.ERR_USER_CANCEL -> {           //授权取消
                CallbackHolder.toastCallback?.invoke(getString(R.string.auth_cancel))
            }

            BaseResp.ErrCode.ERR_AUTH_DENIED -> {          //拒绝授权
                CallbackHolder.toastCallback?.invoke(getString(R.string.auth_deny))
            }

            else -> {
                CallbackHolder.toastCallback?.invoke(getString(R.string.auth_failed))
            }

        }
    }


    /**
     * Success goes to its own slot; cancel and every other error code both go to the toast slot
     * with different texts.
     */
    private fun handleShareResp(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {

                ShareCallbackHolder.successCallback?.invoke(getString(R.string.share_success))
            }

            BaseResp.ErrCode.ERR_USER_CANCEL -> {           //分享操作取消
                ShareCallbackHolder.toastCallback?.invoke(getString(R.string.share_cancel))
            }
            else -> {                //分享失败
                ShareCallbackHolder.toastCallback?.invoke(getString(R.string.share_failed))
            }
        }
    }


}
