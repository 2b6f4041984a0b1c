/*
 * Opens a ShareDialog labelled for QQ with the team's invite text from the team detail screen,
 * with QqIntentShareAction as its intent step, then shows the pending dialog.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog

internal class TeamDetailQqShareDialogAction(private val activity: TeamDetailActivity, private val teamShareDialog: TeamShareDialog): () -> Unit {
    override fun invoke() {
        // A null team group or invite code throws here, while a null group or spec name is written
        // into the text as null.
        val shareText = "复制这行话￡" + activity.teamGroup?.inviteCode!! + "￡打开智能证件照App，立即拍摄" + activity.teamGroup?.groupName + "团队的" + activity.teamGroup?.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
        val shareDialog = ShareDialog(teamShareDialog.activity, "QQ", shareText)
        shareDialog.setIntentAction(QqIntentShareAction(activity))
        activity.showShareDialog(shareDialog)
        activity.pendingDialog?.show()
    }
}
