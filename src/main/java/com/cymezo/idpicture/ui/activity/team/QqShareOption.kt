/*
 * Invoked as a no-argument callback, this builds a QQ share dialog for one team group. It sets the
 * dialog's qqAction to an action bound to the group and activity, shows the dialog, then shows any
 * progress dialog.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog

internal class QqShareOption(val activity: TeamListActivity,
                             val dialog: TeamShareDialog,
                             val group: TeamGroup) : () -> Unit {
    override fun invoke() {
        // The message joins the invite code, group name and spec name. The `!!` throws when
        // inviteCode is null, and a null photoSpec puts the text "null" into the message.
        val qqShareDialog = ShareDialog(dialog.activity, "QQ", "复制这行话￡"
                + group.inviteCode!! + "￡打开智能证件照App，立即拍摄" + group.groupName + "团队的" + group.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】")
        qqShareDialog.qqAction = TeamListQqIntentShareAction(group, activity)
        TeamListActivity.showShareDialog(activity, qqShareDialog)
        TeamListActivity.progressDialog(activity)?.show()
    }
}
