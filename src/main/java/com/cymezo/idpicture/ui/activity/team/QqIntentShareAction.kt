/*
 * Shares a team's invite text through QQ by launching QQ's jump activity with a plain-text send
 * intent, then copying the same text to the clipboard; any exception ends in a toast asking to
 * install QQ.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.ComponentName
import android.content.Intent
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts

internal class QqIntentShareAction(private val activity: TeamDetailActivity): () -> Unit {
    override fun invoke() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
            // The !! throws when teamGroup or its invite code is null, and the catch below turns
            // that into the same install-QQ toast.
            intent.putExtra(
                Intent.EXTRA_TEXT, "复制这行话￡" + activity.teamGroup?.inviteCode!! + "￡打开智能证件照App，立即拍摄" + activity.teamGroup?.groupName + "团队的" + activity.teamGroup?.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.component =
                ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
            // Throws if QQ is absent, so the clipboard copy below runs only after a successful
            // launch.
            activity.startActivity(intent)

            val shareText = "复制这行话￡" + activity.teamGroup?.inviteCode!! + "￡打开智能证件照App，立即拍摄" + activity.teamGroup?.groupName + "团队的" + activity.teamGroup?.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
            IntentUtil.copy(activity, "copy", shareText)
        } catch (e: Exception) {
            Toasts.showLong("您需要安装QQ客户端")
        }

    }
}
