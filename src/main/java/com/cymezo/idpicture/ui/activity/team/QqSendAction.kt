/*
 * Callback that shares a team's invite message straight to the QQ app and then also puts the same
 * text on the clipboard. The message is built from the activity's team group: invite code, group
 * name and spec name.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.ComponentName
import android.content.Intent
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts

class QqSendAction(private val activity: TeamDetailNewActivity) : () -> Unit {
    override fun invoke() {
        // Sends the invitation text to QQ and copies it as well; fails if QQ is not installed
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
            // A null team group or invite code makes the !! throw here, which lands in the catch
            // below and shows the same toast.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "复制这行话￡" + activity.teamGroup?.inviteCode!! + "￡打开智能证件照App，立即拍摄" + activity.teamGroup?.groupName + "团队的" + activity.teamGroup?.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val cmp = ComponentName(
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"
            )
            // The explicit component targets QQ's jump activity, so startActivity throws when QQ
            // is absent.
            intent.component = cmp
            activity.startActivity(intent)
            // Copying runs only after the launch succeeded.
            IntentUtil.copy(
                activity,
                "copy",
                "复制这行话￡" + activity.teamGroup?.inviteCode!! + "￡打开智能证件照App，立即拍摄" + activity.teamGroup?.groupName + "团队的" + activity.teamGroup?.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
            )
        } catch (e: Exception) {
            Toasts.showLong("您需要安装QQ客户端")
        }
    }
}
