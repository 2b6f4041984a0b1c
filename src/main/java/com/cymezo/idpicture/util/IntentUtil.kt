package com.cymezo.idpicture.util

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * Intents to other apps and screens: system settings, the app store, the clipboard and WeChat.
 */
object IntentUtil {

    /** The page a share of the app itself leads to. */
    private const val APP_PAGE = "https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture"

    /** Opens this app's page in the system settings, where its permissions are switched. */
    fun openAppSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Opens the setting that lets the app write to storage: from Android 11 the all-files access
     * page of this app, before that the app's settings page.
     */
    fun openSaveSettings(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            openAppSettings(context)
            return
        }
        try {
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            openAppSettings(context)
        }
    }

    /** Opens this app in the app store; without a store app, in the browser. */
    fun openMarket(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(APP_PAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /** Puts [text] on the clipboard under [label]. */
    fun copy(context: Context, label: String, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /** Shares the app's page to a WeChat chat (scene 0) or the moments (scene 1). */
    fun share(api: IWXAPI, scene: Int) {
        shareWebPage(api, scene, "智能证件照App！", APP_PAGE, "拍好看又专业的证件照就用智能证件照App！")
    }

    /** Shares a web page to WeChat, with [thumb] (encoded image bytes) as its picture if given. */
    fun shareWebPage(api: IWXAPI, scene: Int, title: String, url: String, description: String, thumb: ByteArray? = null) {
        val msg = WXMediaMessage(WXWebpageObject().apply { webpageUrl = url })
        msg.title = title
        msg.description = description
        if (thumb != null) msg.thumbData = thumb
        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        api.sendReq(req)
    }

    /** Opens the page [path] of the mini program whose original id is [userName]. */
    fun shareMiniProgram(api: IWXAPI, userName: String, path: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }

    /** The mini program page of item [id], with [query] ("key=value&…") appended. */
    fun miniPath(id: Any?, query: String?): String =
        if (query.isNullOrEmpty()) "pages/index/index?id=$id" else "pages/index/index?id=$id&$query"
}
