package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog

class ShareDialogAction(
    private val activity: TeamDetailNewActivity,
    private val teamShareDialog: TeamShareDialog
) : () -> Unit {
    override fun invoke() {
        // This is the same share text DingTalkShareAction builds, so change both together. A null
        // team group or team name throws.
        val shareDialog = ShareDialog(
            teamShareDialog.activity,
            "钉钉",
            "复制这行话￡${TeamDetailNewActivity.currentTeamGroup(activity)?.teamName()!!}￡打开智能证件照App，立即拍摄${TeamDetailNewActivity.currentTeamGroup(
                activity
            )?.teamCode()}团队的${TeamDetailNewActivity.currentTeamGroup(activity)?.spec()?.name()}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
        )
        // The DingTalk option sends through DingTalkShareAction, which checks API support again
        // before sending.
        shareDialog.setDingTalkAction(DingTalkShareAction(activity))
        TeamDetailNewActivity.showDialogOf(activity, shareDialog)
        TeamDetailNewActivity.loadingDialog(activity)?.show()
    }
}
