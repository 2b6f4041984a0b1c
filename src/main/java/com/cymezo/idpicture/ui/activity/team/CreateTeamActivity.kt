package com.cymezo.idpicture.ui.activity.team

import android.app.Dialog
import android.content.Intent
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.ui.dialog.TeamShareDialog
import kotlin.jvm.internal.Ref

/**
 * The teams created so far, as the team list shows them, with creating a new one from the list's
 * head; its share and delete actions are the ones made for this screen.
 */
class CreateTeamActivity : TeamListActivity() {

    val teamGroups: MutableList<TeamGroup> get() = groups

    fun getDingTalkApi(): IDDShareApi? = ddShareApi()

    fun sendDingTalkText(sendDing: Boolean, text: String) = TeamListActivity.shareText(this, sendDing, text)

    fun showShareDialog(dialog: Dialog) = TeamListActivity.showShareDialog(this, dialog)

    fun updateSelection(position: Int) = TeamListActivity.selectGroup(this, position)

    override fun initData() {
        super.initData()
        setTitleText("创建团体")
        adapter.onHeadrtClick = { startIntent(Intent(this, TeamNewActivity::class.java)) }
    }

    override fun setShareActions(dialog: TeamShareDialog, position: Int) {
        val groupRef = Ref.ObjectRef<TeamGroup?>()
        groupRef.element = teamGroups[position]
        dialog.wechatAction = WeChatShareAction(this, dialog, groupRef)
        dialog.circleAction = MomentsShareAction(this, dialog, groupRef)
        dialog.qqAction = QqShareDialogAction(this, dialog, groupRef)
        dialog.dingAction = DingTalkShareDialogAction(this, dialog, groupRef)
    }

    override fun deleteGroup(position: Int) = CreateTeamActivityItemClickAction(this, position)()
}
