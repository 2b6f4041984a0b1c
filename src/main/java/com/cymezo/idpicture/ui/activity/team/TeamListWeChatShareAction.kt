/*
 * Opens a ShareDialog labelled for WeChat with the given group's invite text from the team list,
 * then shows the list's progress dialog.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.ui.dialog.ShareDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog

internal class TeamListWeChatShareAction(val activity: TeamListActivity,
                                 val dialog: TeamShareDialog,
                                 val group: TeamGroup) : () -> Unit {
    override fun invoke() {
        // A null invite code throws before the dialog is built, while null group or spec names are
        // written as null.
        TeamListActivity.showShareDialog(activity, ShareDialog(dialog.activity, "微信", "复制这行话￡"
                + group.inviteCode!! + "￡打开智能证件照App，立即拍摄" + group.groupName + "团队的" + group.photoSpec?.name + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"))
        TeamListActivity.progressDialog(activity)?.show()
    }
}
