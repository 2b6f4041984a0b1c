package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog

class TeamDetailNewShareDialogAction(
    private val activity: TeamDetailNewActivity,
    private val teamShareDialog: TeamShareDialog
) : () -> Unit {
    override fun invoke() {
        // This is the same share text TeamDetailNewDingTalkShareAction builds, so change both together. A null
        // team group or invite code throws.
        val shareDialog = ShareDialog(
            teamShareDialog.activity,
            "钉钉",
            "复制这行话￡${TeamDetailNewActivity.currentTeamGroup(activity)?.inviteCode!!}￡打开智能证件照App，立即拍摄${TeamDetailNewActivity.currentTeamGroup(
                activity
            )?.groupName}团队的${TeamDetailNewActivity.currentTeamGroup(activity)?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
        )
        // The DingTalk option sends through TeamDetailNewDingTalkShareAction, which checks API support again
        // before sending.
        shareDialog.setDingTalkAction(TeamDetailNewDingTalkShareAction(activity))
        TeamDetailNewActivity.showDialogOf(activity, shareDialog)
        TeamDetailNewActivity.loadingDialog(activity)?.show()
    }
}
