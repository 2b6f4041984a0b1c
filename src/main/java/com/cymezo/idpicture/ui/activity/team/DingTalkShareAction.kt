/*
 * Sends the team's share message straight to DingTalk when invoked, or shows a toast when the API
 * reports no support. The group is read from the shared Ref holder at call time.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.util.Toasts
import kotlin.jvm.internal.Ref

internal class DingTalkShareAction(
    private val activity: CreateTeamActivity,
    private val groupRef: Ref.ObjectRef<TeamGroup?>
) : () -> Unit {
    override fun invoke() {
        shareToDingTalk()
    }

    private fun shareToDingTalk() {
        val ddShareApi = activity.getDingTalkApi()
        // The !! throws if the activity returns no DingTalk API object, before the support check
        // runs.
        if (ddShareApi!!.isDDSupportAPI) {
            activity.sendDingTalkText(
                false,
                "复制这行话￡" + groupRef.element?.shareCode()!!
                        + "￡打开智能证件照App，立即拍摄${groupRef.element?.teamName()}团队的${groupRef.element?.photoSpec?.name}规格证件照【点击链接下载智能证件照https://a.app.qq.com/o/simple.jsp?pkgname=com.cymezo.idpicture&from=singlemessage&isappinstalled=0    】"
            )
        } else {
            Toasts.showLong("您未安装钉钉或者当前版本不支持分享")
        }
    }
}
