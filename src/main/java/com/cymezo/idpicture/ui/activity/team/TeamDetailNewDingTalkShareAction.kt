/*
 * Sends the current team's invite text to DingTalk for TeamDetailNewActivity when the client
 * supports the share API, and shows a long toast otherwise.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.util.Toasts

class TeamDetailNewDingTalkShareAction(private val activity: TeamDetailNewActivity) : () -> Unit {
    override fun invoke() {
        val api = activity.ddShareApi()
        // A null share API throws here instead of reaching the toast.
        if (api?.isDDSupportAPI!!) {
            val url =
                "https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0"
            // currentTeamGroup is read three times, and a null group or invite code throws; the
            // text has to stay equal to the one TeamDetailNewShareDialogAction shows.
            TeamDetailNewActivity.sendDingTalkMessage(
                activity,
                false,
                "复制这行话￡${TeamDetailNewActivity.currentTeamGroup(activity)?.inviteCode!!}￡打开智能证件照App，立即拍摄${TeamDetailNewActivity.currentTeamGroup(
                    activity
                )?.groupName}团队的${TeamDetailNewActivity.currentTeamGroup(activity)?.photoSpec?.name}规格证件照【点击链接下载智能证件照${url}    】"
            )
        } else Toasts.showLong("您未安装钉钉或者当前版本不支持分享")
    }
}
