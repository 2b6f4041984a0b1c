/*
 * Opens a QQ-labelled share dialog holding the team invitation text and attaches a QqShareAction,
 * so choosing QQ inside the dialog launches QQ through the same group Ref.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog
import kotlin.jvm.internal.Ref

internal class QqShareDialogAction(
    private val activity: CreateTeamActivity,
    private val teamShareDialog: TeamShareDialog,
    private val groupRef: Ref.ObjectRef<TeamGroup?>
) : () -> Unit {
    override fun invoke() {
        showQqShareDialog()
    }

    //qq
    private fun showQqShareDialog() {
        val shareDialog = ShareDialog(
            teamShareDialog.activity,
            "QQ",
            "复制这行话￡" + groupRef.element?.shareCode()!!
                    + "￡打开智能证件照App，立即拍摄${groupRef.element?.teamName()}团队的${groupRef.element?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
        )
        // QqShareAction takes the Ref first and the activity second, the reverse of the other
        // actions.
        shareDialog.setQqAction(QqShareAction(groupRef, activity))
        activity.showShareDialog(shareDialog)
        // Shown only when the activity's progress dialog is non-null.
        activity.progressDialog?.show()
    }
}
