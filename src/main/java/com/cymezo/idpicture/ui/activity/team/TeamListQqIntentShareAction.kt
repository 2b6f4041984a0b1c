/*
 * Shares the given group's invite text to QQ from the team list by starting a plain-text
 * ACTION_SEND intent aimed at QQ's JumpActivity, then copies the same text to the clipboard. A
 * null invite code is written as null here.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.ComponentName
import android.content.Intent
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts

internal class TeamListQqIntentShareAction(val group: TeamGroup, val activity: TeamListActivity) : () -> Unit {
    override fun invoke() {
        try {
            val share_intent = Intent(Intent.ACTION_SEND)
            share_intent.type = "text/plain"
            share_intent.putExtra(Intent.EXTRA_SUBJECT, "分享")//公共的参数
            share_intent.putExtra(Intent.EXTRA_TEXT, "复制这行话￡"
                    + group.inviteCode + "￡打开智能证件照App，立即拍摄" + group.groupName + "团队的" + group.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】")//分享的内容
            share_intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            share_intent.component = ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity")//qq的路
            // When QQ is not installed, startActivity throws ActivityNotFoundException, the catch
            // shows the toast, and the clipboard copy below is skipped.
            activity.startActivity(share_intent)
            // Runs only after the intent has started, using "copy" as the clip label.
            IntentUtil.copy(activity, "copy", "复制这行话￡"
                    + group.inviteCode + "￡打开智能证件照App，立即拍摄" + group.groupName + "团队的" + group.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】")
        } catch (e: Exception) {
            Toasts.showLong("您需要安装QQ客户端")
        }

    }
}
