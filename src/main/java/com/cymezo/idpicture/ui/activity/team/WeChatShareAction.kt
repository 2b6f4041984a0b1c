/*
 * Shows a WeChat-labelled share dialog carrying the team invitation text, built from the group's
 * share code, team name and photo spec name. It then shows the activity's progress dialog if it
 * has one. No platform action is attached here.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog
import kotlin.jvm.internal.Ref

internal class WeChatShareAction(
    private val activity: CreateTeamActivity,
    private val teamShareDialog: TeamShareDialog,
    private val groupRef: Ref.ObjectRef<TeamGroup?>
) : () -> Unit {
    override fun invoke() {
        shareToWeChat()
    }

    // 微信分享
    private fun shareToWeChat() {

        // The dialog uses the team share dialog's activity as its context.
        val shareDialog = ShareDialog(
            teamShareDialog.activity,
            "微信",
            "复制这行话￡" + groupRef.element?.shareCode()!!
                    + "￡打开智能证件照App，立即拍摄${groupRef.element?.teamName()}团队的${groupRef.element?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
        )
        activity.showShareDialog(shareDialog)
        activity.progressDialog?.show()
    }
}
