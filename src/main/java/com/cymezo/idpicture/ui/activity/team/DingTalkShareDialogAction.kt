/*
 * Opens a share dialog labelled for DingTalk and filled with the team invitation text. It attaches
 * a DingTalkShareAction, so the actual send happens only from inside that dialog. Both actions
 * hold the same Ref, so they see the same group.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog
import kotlin.jvm.internal.Ref

internal class DingTalkShareDialogAction(
    private val activity: CreateTeamActivity,
    private val teamShareDialog: TeamShareDialog,
    private val groupRef: Ref.ObjectRef<TeamGroup?>
) : () -> Unit {
    override fun invoke() {
        showDingTalkShareDialog()
    }

    //dingTalk
    private fun showDingTalkShareDialog() {
        // A null group or share code throws at the !!, while null team or spec names are printed
        // as the text null.
        val shareDialog = ShareDialog(
            teamShareDialog.activity,
            "钉钉",
            "复制这行话￡" + groupRef.element?.shareCode()!!
                    + "￡打开智能证件照App，立即拍摄${groupRef.element?.teamName()}团队的${groupRef.element?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
        )
        shareDialog.setDingTalkAction(DingTalkShareAction(activity, groupRef))
        activity.showShareDialog(shareDialog)
        activity.progressDialog?.show()
    }

}
