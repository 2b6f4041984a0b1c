/*
 * Sends the team's invite text to DingTalk from the team detail screen when the installed client
 * supports the share API, and shows a long toast otherwise.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.util.Toasts

internal class TeamDetailDingTalkShareAction(private val activity: TeamDetailActivity): () -> Unit {
    override fun invoke() {
        val IDDShareApi = activity.dingShareApi

        if (IDDShareApi?.isDDSupportAPI!!) {
            // A null team group or invite code throws here, while a null group name or spec name
            // is written into the text as null.
            val shareText = "复制这行话￡" + activity.teamGroup?.inviteCode!! + "￡打开智能证件照App，立即拍摄" + activity.teamGroup?.groupName + "团队的" + activity.teamGroup?.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
            activity.shareText(false, shareText)
        } else {
            Toasts.showLong("您未安装钉钉或者当前版本不支持分享")
        }
    }
}
