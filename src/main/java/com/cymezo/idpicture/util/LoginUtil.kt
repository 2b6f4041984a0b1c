package com.cymezo.idpicture.util

import android.app.Activity
import android.content.Intent
import callback.CallbackHolder
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * Starts the third-party sign-ins and hands their results to the one listener set last.
 * WeChat answers with a code through WXEntryActivity; QQ answers through qqListener.
 */
object LoginUtil {

    interface LoginResultListener {
        fun onLoginSuccess(platform: String, openid: String, token: String)
        fun onLoginFailed(msg: String)
        fun onWechatCodeReceived(code: String)
    }

    private var loginResultListener: LoginResultListener? = null

    fun setLoginResultListener(listener: LoginResultListener?) {
        loginResultListener = listener
    }

    /**
     * Receives QQ sign-in and share results; a sign-in answer carries openid and access_token.
     */
    val qqListener: IUiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            val json = response as? JSONObject ?: return
            val openid = json.optString("openid")
            val token = json.optString("access_token")
            if (openid.isNotEmpty() && token.isNotEmpty()) {
                loginResultListener?.onLoginSuccess("qq", openid, token)
            }
        }

        override fun onError(error: UiError?) {
            loginResultListener?.onLoginFailed(error?.errorMessage ?: "授权失败")
        }

        override fun onCancel() {
            loginResultListener?.onLoginFailed("取消授权")
        }
    }

    fun qqLogin(activity: Activity, tencent: Tencent) {
        tencent.login(activity, "all", qqListener)
    }

    /**
     * WXEntryActivity hands the answer to CallbackHolder, which passes it on to the listener.
     */
    fun wechatLogin(api: IWXAPI) {
        CallbackHolder.setWechatCodeCallback { code -> loginResultListener?.onWechatCodeReceived(code) }
        CallbackHolder.setWechatErrorCallback { msg -> loginResultListener?.onLoginFailed(msg) }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "login"
        if (!api.sendReq(req)) {
            loginResultListener?.onLoginFailed("微信授权失败")
        }
    }

    /**
     * No Weibo SDK is in the app, so this sign-in can only fail.
     */
    fun weiboLogin(activity: Activity) {
        loginResultListener?.onLoginFailed("未安装微博客户端")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
    }
}
