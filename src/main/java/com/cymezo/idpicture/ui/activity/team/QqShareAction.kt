/*
 * Hands the team invitation text to QQ by launching an explicit plain-text ACTION_SEND intent at
 * QQ's JumpActivity, then passes the same text to IntentUtil.copy. Any exception in either step
 * ends in one toast asking the user to install QQ.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.ComponentName
import android.content.Intent
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts
import kotlin.jvm.internal.Ref

internal class QqShareAction(
    private val groupRef: Ref.ObjectRef<TeamGroup?>,
    private val activity: CreateTeamActivity
) : () -> Unit {

    override fun invoke() {
        shareToQq()
    }

    // qq分享
    private fun shareToQq() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "分享")
                putExtra(
                    Intent.EXTRA_TEXT,
                    "复制这行话￡" + groupRef.element?.shareCode()!!
                            + "￡打开智能证件照App，立即拍摄${groupRef.element?.teamName()}团队的${groupRef.element?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
                )
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The explicit component skips the system chooser. If QQ is not installed,
                // startActivity throws ActivityNotFoundException, which is caught below.
                component = ComponentName(
                    "com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"
                )
            }
            activity.startActivity(shareIntent)
            // Runs only after the launch returned without throwing, so a missing QQ skips the
            // copy.
            IntentUtil.copy(
                activity,
                "copy",
                "复制这行话￡" + groupRef.element?.shareCode()!!
                        + "￡打开智能证件照App，立即拍摄${groupRef.element?.teamName()}团队的${groupRef.element?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
            )
        } catch (e: Exception) {
            // Also reached when the Ref holds no group or no share code, because the !! throws
            // inside the try.
            Toasts.showLong("您需要安装QQ客户端")
        }

    }
}
