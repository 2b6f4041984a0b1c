/*
 * Callback that builds a share dialog with an invite text taken from the activity's teamGroup and
 * attaches a TeamDetailDingTalkShareAction to it. It then hands the dialog to the activity and
 * shows any pending dialog.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog


class ShareDialogAction(
        private val activity: TeamDetailActivity,
        private val shareDialog: TeamShareDialog
) : () -> Unit {
    override fun invoke() {
        showShareDialog()
    }

    private fun showShareDialog() {
        // The non-null assertion throws NullPointerException when teamGroup or its inviteCode is
        // null. groupName and the spec name are interpolated as text, so a null one shows as
        // "null".
        ShareDialog(shareDialog.activity, "钉钉", "复制这行话￡${activity.teamGroup?.inviteCode!!}￡打开智能证件照App，立即拍摄${activity.teamGroup?.groupName}团队的${activity.teamGroup?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】")
                .also { it.setAction(TeamDetailDingTalkShareAction(activity)) }
                .let {
                    activity.showShareDialog(it)
                    // Shown after the share dialog is passed to showShareDialog. It is skipped when
                    // pendingDialog is null.
                    activity.pendingDialog?.show()
                }
    }
}
