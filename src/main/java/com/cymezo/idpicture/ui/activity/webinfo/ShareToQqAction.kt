/*
 * Builds a QQ share request for an invite link and sends it through the app's Tencent instance,
 * attaching a logo image when one can be saved. The bundle is filled first, then shareToQQ runs on
 * the dialog's activity, with the shared QQ listener from LoginUtil receiving the result.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import android.graphics.BitmapFactory
import android.os.Bundle
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LoginUtil
import com.tencent.tauth.Tencent
import java.io.File

internal class ShareToQqAction(
    private val targetUrl: String,
    private val invite: ShareInvite,
    private val dialog: com.cymezo.idpicture.ui.dialog.TeamShareDialog
) : () -> Unit {
    override fun invoke() {
        shareToQq()
    }

    private fun shareToQq() {
        // Set before the Tencent SDK is used for the share below.
        Tencent.setIsPermissionGranted(true)
        val shareDir = File(AppPaths.shareDir)
        // The directory must exist before saveEdit writes the logo file into it.
        FileUtil.createDirectory(shareDir)
        val tencent = App.instance.appComponent.tencent
        val bundle = Bundle()
        bundle.run {
            putInt("req_type", 1)
            putString("title", "我拍了一张好看的证件照，邀请你试试")
            putString("summary", "无需预约.AI精修.满意付费")
            // Example: with invite code 42 the shared link is targetUrl followed by ?code=42.
            putString("targetUrl", "$targetUrl?code=${invite.invite_code}")
            // A failure here leaves no imageUrl key, while req_type, title, summary and targetUrl
            // stay set.
            try {
                val bmp =
                    BitmapFactory.decodeResource(App.instance.resources, R.drawable.icon_share_logo)
                val savePath = BitmapUtil.saveEdit(bmp, shareDir, "精修模特.png")
                putString("imageUrl", savePath)
            } catch (e: Exception) {
                // The share image is optional; sharing continues without it.
            }
        }
        tencent.shareToQQ(dialog.activity as android.app.Activity, bundle, LoginUtil.qqListener)
    }

}
