/*
 * Shows a team the member has joined and lets them share its code or go on to shoot. initData
 * reads the team with gson and builds the DingTalk api. The share button gives a TeamShareDialog
 * one action per channel, and those actions reach teamGroup, dingShareApi and pendingDialog
 * through this activity's public members.
 */
package com.cymezo.idpicture.ui.activity.team

import android.app.Dialog
import android.widget.TextView
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ddshare.DDShareActivity
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.TeamShareDialog
import com.cymezo.idpicture.ui.dialog.UpdateTeamDialog
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * The team a member joined by its code ("team_group", JSON): its spec and the items to fill in;
 * taking the photo goes on to the spec's detail screen with the filled items and the team id.
 */
class TeamDetailActivity : ActionBarActivity() {

    var teamGroup: TeamGroup? = null
    /**
     * Set by showShareDialog, which only stores the dialog; the action that stored it shows it, as
     * TeamDetailMomentsShareAction does.
     */
    var pendingDialog: Dialog? = null
    var isProgressVisible = false
    var dingShareApi: IDDShareApi? = null

    val spec: PhotoSpec? get() = teamGroup?.photoSpec

    fun showShareDialog(dialog: Dialog) {
        pendingDialog = dialog
    }

    fun shareText(sendDing: Boolean, text: String) {
        // With no api, nothing is sent, and nothing tells the caller.
        dingShareApi?.sendText(sendDing, text)
    }

    override fun getLayoutId(): Int = R.layout.activity_team_detail

    override fun initData() {
        setTitleText("加入团体")
        teamGroup = gson.fromJson(intent.getStringExtra("team_group"), TeamGroup::class.java)
        dingShareApi = DDShareApiFactory.createDDShareApi(this, DDShareActivity.APP_ID, false)
        findViewById<TextView>(R.id.teamName).text = teamGroup?.groupName
        findViewById<TextView>(R.id.specName).text = spec?.name
        // A team with 3 members out of 10 shows "3/10"; with no team parsed, it shows "null/null".
        findViewById<TextView>(R.id.teamNumber).text = "${teamGroup?.memberCount}/${teamGroup?.maxMembers}"
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.share).setOnThrottledClickListener {
            val dialog = TeamShareDialog(this)
            dialog.wechatAction = TeamDetailWeChatShareAction(this, dialog)
            dialog.circleAction = TeamDetailMomentsShareAction(this, dialog)
            dialog.qqAction = TeamDetailQqShareDialogAction(this, dialog)
            dialog.dingAction = ShareDialogAction(this, dialog)
            dialog.show()
        }
        findViewById<TextView>(R.id.takePhoto).setOnThrottledClickListener {
            // Nothing happens until a team was parsed from the intent.
            val group = teamGroup ?: return@setOnThrottledClickListener
            // With no items to fill in, SpecSelectAction runs at once with an empty
            // optional_infos; otherwise UpdateTeamDialog collects them and hands them to the same
            // action on submit.
            if (group.optionalInfos.isNullOrEmpty()) {
                SpecSelectAction(this)(optional_infos(mutableListOf()))
            } else {
                val dialog = UpdateTeamDialog(this, group, "去拍摄", null)
                dialog.setOnSubmit(SpecSelectAction(this))
                dialog.show()
            }
        }
    }
}
