/*
 * Sends the given group's invite text to DingTalk from the team list when the client supports the
 * share API, and shows a long toast otherwise.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.util.Toasts

internal class TeamListDingTalkShareAction(val activity: TeamListActivity, val group: TeamGroup) : () -> Unit {
    override fun invoke() {
        // A null share API throws here.
        val api = activity.ddShareApi()!!
        if (api.isDDSupportAPI()) {
            // A null invite code is written into the text as null instead of throwing.
            TeamListActivity.shareText(activity, false, "复制这行话￡"
                    + group.inviteCode + "￡打开智能证件照App，立即拍摄" + group.groupName + "团队的" + group.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】")
        } else {
            Toasts.showLong("您未安装钉钉或者当前版本不支持分享")
        }
    }
}
