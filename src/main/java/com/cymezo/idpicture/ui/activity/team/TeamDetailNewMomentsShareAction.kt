/*
 * Opens a ShareDialog labelled for WeChat Moments with the invite text built from the activity's
 * teamGroup, then shows the activity's loading dialog.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog

class TeamDetailNewMomentsShareAction(private val activity: TeamDetailNewActivity,
                         private val shareDialog: TeamShareDialog
): () -> Unit {
    /**
     * The text is built before the dialog exists, so a null team group or invite code throws and
     * nothing is shown.
     */
    override fun invoke() {
        activity.showShareDialog(
            ShareDialog(
                shareDialog.activity, "朋友圈",
                "复制这行话￡" + activity.teamGroup?.inviteCode!! + "￡打开智能证件照App，立即拍摄" + activity.teamGroup?.groupName + "团队的" + activity.teamGroup?.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
            )
        )
        activity.loadingDialog?.show()
    }
}
