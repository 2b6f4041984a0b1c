package callback

/**
 * Holds the receivers of WeChat sign-in results: WXEntryActivity hands the auth code to
 * authSuccessCallback and any failure message to toastCallback.
 */
object CallbackHolder {
    var authSuccessCallback: ((String) -> Unit)? = null
    var toastCallback: ((String) -> Unit)? = null

    @JvmStatic
    fun setWechatCodeCallback(callback: ((String) -> Unit)?) {
        authSuccessCallback = callback
    }

    @JvmStatic
    fun setWechatErrorCallback(callback: ((String) -> Unit)?) {
        toastCallback = callback
    }
}
