/*
 * Handles a click by logging an analytics event and showing a share dialog with four platform
 * options. Each option builds a ShareContent2 dialog from the share dialog's host context, a
 * platform label and one text that embeds the team group's code, organization and photo spec name.
 * It then passes that content to activity.showDialog and calls show on whatever activity.getDialog
 * returns. The QQ option adds a callback that sends the text to the QQ client by an explicit
 * intent and copies it through PreferenceUtil.copyText.
 */
package com.elvera.mugshot.ui.activity.team

import com.elvera.mugshot.util.Analytics
import com.elvera.mugshot.util.DensityUtils
import com.elvera.mugshot.util.PreferenceUtil
import com.elvera.mugshot.util.ToastUtils
import com.elvera.mugshot.ui.dialog.ShareContent2
import com.elvera.mugshot.ui.dialog.ShareDialog

internal class ShareClickListener(private val activity: TeamDetailActivity) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        Analytics.logEvent("151")
        // The option closures capture this dialog so they can take its host context when tapped.
        val shareDialog = ShareDialog(activity)
        shareDialog.setWeChatAction { shareToWeChat(shareDialog) }
        shareDialog.setMomentsAction { shareToMoments(shareDialog) }
        shareDialog.setQqAction { shareToQq(shareDialog) }
        shareDialog.setDingTalkAction { shareToDingTalk(shareDialog) }
        activity.showDialog(shareDialog)
        // Nothing is shown if getDialog returns null.
        activity.getDialog()?.show()
    }

    private fun shareToWeChat(shareDialog: ShareDialog) {
        // The !! makes a null group or code throw here; a null organization or spec name still
        // renders, as the literal text null.
        val content = ShareContent2(
            activity = shareDialog.getHostContext(),
            platform = "微信",
            text = "复制这行话￡${activity.getTeamGroup()?.code!!}￡打开智能证件照App，立即拍摄${activity.getTeamGroup()?.organization}团队的${activity.getTeamGroup()?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.elvera.mugshot&from=singlemessage&isappinstalled=0    】"
        )
        activity.showDialog(content)
        activity.getDialog()?.show()
    }

    private fun shareToMoments(shareDialog: ShareDialog) {
        // The text matches the other options; only the platform label differs.
        val content = ShareContent2(
            activity = shareDialog.getHostContext(),
            platform = "朋友圈",
            text = "复制这行话￡${activity.getTeamGroup()?.code!!}￡打开智能证件照App，立即拍摄${activity.getTeamGroup()?.organization}团队的${activity.getTeamGroup()?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.elvera.mugshot&from=singlemessage&isappinstalled=0    】"
        )
        activity.showDialog(content)
        activity.getDialog()?.show()
    }

    private fun shareToQq(shareDialog: ShareDialog) {
        val content = ShareContent2(
            activity = shareDialog.getHostContext(),
            platform = "QQ",
            text = "复制这行话￡${activity.getTeamGroup()?.code!!}￡打开智能证件照App，立即拍摄${activity.getTeamGroup()?.organization}团队的${activity.getTeamGroup()?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.elvera.mugshot&from=singlemessage&isappinstalled=0    】"
        )
        // Runs only when the content dialog invokes it; the text is rebuilt from the group at that
        // moment.
        content.setCallback {
            // If this check fails, the user gets a toast and no intent is sent.
            if (DensityUtils.isAppInstalled(shareDialog.getHostContext())) {
                val intentQQ = android.content.Intent(android.content.Intent.ACTION_SEND)
                intentQQ.type = "text/plain"
                intentQQ.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享")
                val text = "复制这行话￡${activity.getTeamGroup()?.code!!}￡打开智能证件照App，立即拍摄${activity.getTeamGroup()?.organization}团队的${activity.getTeamGroup()?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.elvera.mugshot&from=singlemessage&isappinstalled=0    】"
                intentQQ.putExtra(android.content.Intent.EXTRA_TEXT, text)
                intentQQ.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                // The explicit component means only the named QQ activity receives this plain-text
                // send, not a chooser.
                intentQQ.component = android.content.ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
                activity.startActivity(intentQQ)
                // After launching, the same text is also copied under the label copy.
                PreferenceUtil.copyText(activity, "copy", "复制这行话￡${activity.getTeamGroup()?.code!!}￡打开智能证件照App，立即拍摄${activity.getTeamGroup()?.organization}团队的${activity.getTeamGroup()?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.elvera.mugshot&from=singlemessage&isappinstalled=0    】")
            } else {
                ToastUtils.showToast("您需要安装QQ客户端")
            }
        }
        activity.showDialog(content)
        activity.getDialog()?.show()
    }

    private fun shareToDingTalk(shareDialog: ShareDialog) {
        val content = ShareContent2(
            activity = shareDialog.getHostContext(),
            platform = "钉钉",
            text = "复制这行话￡${activity.getTeamGroup()?.code!!}￡打开智能证件照App，立即拍摄${activity.getTeamGroup()?.organization}团队的${activity.getTeamGroup()?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.elvera.mugshot&from=singlemessage&isappinstalled=0    】"
        )
        // Unlike the QQ option, this content gets DefaultActions.noAction rather than a callback.
        content.setAction(DefaultActions.noAction)
        activity.showDialog(content)
        activity.getDialog()?.show()
    }
}
