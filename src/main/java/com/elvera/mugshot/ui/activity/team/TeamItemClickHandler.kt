/*
 * Handles a tap on a team list row by index: rows whose status contains "active" open a share
 * dialog whose four target buttons each build a ShareContent2 preview around the same invitation
 * text, while other rows open a remove dialog. Each preview is registered through showDialog and
 * then shown through getCurrentDialog. The share dialog itself is registered with setShareDialog
 * before it is shown.
 */
package com.elvera.mugshot.ui.activity.team

import android.content.ComponentName
import android.content.Intent
import com.elvera.mugshot.bean.TeamGroup
import com.elvera.mugshot.e.Analytics
import com.elvera.mugshot.e.DensityUtils
import com.elvera.mugshot.e.PreferenceUtil
import com.elvera.mugshot.e.ToastUtils
import com.elvera.mugshot.ui.dialog.ListActionDialog
import com.elvera.mugshot.ui.dialog.ShareContent2
import com.elvera.mugshot.ui.dialog.ShareDialog

/**
 * Re-reads the group list through findGroup on each use instead of caching it, so the index is
 * resolved against the list as it is at tap time.
 */
internal class TeamItemClickHandler(private val activity: CreateTeamActivity) : (Int) -> Unit {

    override fun invoke(i: Int) {
        // A substring match decides the branch, so any status containing "active" takes the share
        // path, not only an exact value.
        if (findGroup(activity)[i].status().contains("active")) {
            if (i < findGroup(activity).size + 2 && findGroup(activity).size > 0) {
                val bean = findGroup(activity)[i]
                val shareDialog = ShareDialog(activity)
                shareDialog.setOnWeChatClick {
                    showDialog(activity, ShareContent2(shareDialog.context, "微信", shareText(bean)))
                    // The ?. means no preview appears when getCurrentDialog returns null.
                    getCurrentDialog(activity)?.show()
                }
                shareDialog.setOnMomentsClick {
                    showDialog(activity, ShareContent2(shareDialog.context, "朋友圈", shareText(bean)))
                    getCurrentDialog(activity)?.show()
                }
                shareDialog.setOnQqClick {
                    val shareContent = ShareContent2(shareDialog.context, "QQ", shareText(bean))
                    // Unlike the two targets above, this target gets a send action that launches
                    // the chat app itself.
                    shareContent.setOnSendClick {
                        if (DensityUtils.isAppInstalled(shareDialog.context)) {
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
                            intent.putExtra(Intent.EXTRA_TEXT, shareText(bean))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // An explicit component skips the system chooser and delivers the
                            // plain-text intent straight to that activity.
                            val cp = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
                            intent.component = cp
                            activity.startActivity(intent)
                            PreferenceUtil.copyText(activity, "copy", shareText(bean))
                        } else {
                            ToastUtils.show("您需要安装QQ客户端")
                        }
                    }

                    showDialog(activity, shareContent)
                    getCurrentDialog(activity)?.show()
                }
                shareDialog.setOnDingTalkClick {
                    val shareContent = ShareContent2(shareDialog.context, "钉钉", shareText(bean))
                    // Only this target attaches ShareCancelListener; the others keep
                    // ShareContent2's own cancel handling.
                    shareContent.setCancelListener(ShareCancelListener)
                    showDialog(activity, shareContent)
                    getCurrentDialog(activity)?.show()
                }
                setShareDialog(activity, shareDialog)
                shareDialog.show()
            }
        } else {
            val dialog = ListActionDialog(activity)
            dialog.setOnCancel {  }
            dialog.setOnRemove {
                if (findGroup(activity)[i].status().contains("active")) {
                    // Event 152 is tracked only for rows whose status contains "active", while 155
                    // is tracked on every removal.
                    Analytics.track("152")
                }
                Analytics.track("155")
                removeMember(activity, i)
                getEmailSender(activity)?.send(findGroup(activity)[i].id())
            }
            dialog.show()
        }
    }

    // Invitation text shared to the chat apps
    private fun shareText(bean: TeamGroup?): String {
        // A null bean or a null name throws NullPointerException, which leaves whichever click
        // handler called this.
        val name = bean?.name() ?: throw NullPointerException()
        // The name sits between two ￡ marks; category and spec name come through ?. calls, so a
        // null photoSpec puts "null" into the text.
        return "复制这行话￡" + name + "￡打开智能证件照App，立即拍摄" + bean?.category() + "团队的" + bean?.photoSpec()?.specName() + "规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.elvera.mugshot&from=singlemessage&isappinstalled=0    】"
    }
}
