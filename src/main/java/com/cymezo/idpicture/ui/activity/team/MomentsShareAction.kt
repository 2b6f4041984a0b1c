/*
 * Builds the team invitation text and shows it in a share dialog labelled for Moments, then shows
 * the activity's progress dialog. Unlike the DingTalk and QQ paths, no platform action is attached
 * to the dialog.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog
import kotlin.jvm.internal.Ref

internal class MomentsShareAction(
    private val activity: CreateTeamActivity,
    private val teamShareDialog: TeamShareDialog,
    private val groupRef: Ref.ObjectRef<TeamGroup?>
) : () -> Unit {
    override fun invoke() {
        shareToMoments()
    }

    // 朋友圈分享
    private fun shareToMoments() {
        val shareDialog = ShareDialog(
            teamShareDialog.activity,
            "朋友圈",
            "复制这行话￡" + groupRef.element?.shareCode()!!
                    + "￡打开智能证件照App，立即拍摄${groupRef.element?.teamName()}团队的${groupRef.element?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
        )
        activity.showShareDialog(shareDialog)
        // Runs only if the activity's progress dialog is non-null.
        activity.progressDialog?.show()
    }
}
