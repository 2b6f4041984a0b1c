package ai.cymezo.lib_share_center.manager

/**
 * The WeChat app id the share center registers with.
 */
object WeChatConfig {
    @JvmStatic
    fun getAppId(): String = "YOUR_WECHAT_APP_ID"
}
