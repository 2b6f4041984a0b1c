/*
 * Shows the user's teams in TeamAdapter, refilled from the presenter's loadGroups(1, 100) on every
 * resume and on retry. Tapping a row opens TeamDetailNewActivity, and the row button opens a share
 * or delete dialog. The action classes in those dialogs reach this activity's state through the
 * companion helpers. onGroupDeleted drops the row recorded by selectGroup.
 */
package com.cymezo.idpicture.ui.activity.team

import android.app.Dialog
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Team
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.ddshare.DDShareActivity
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.DeleteTeamDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog

/**
 * The teams the user created: a tap opens one; its button shares an active team's code or deletes
 * an ended one. CreateTeamActivity is this list with creating a new team from its head.
 */
open class TeamListActivity : ActionBarActivity(), TeamView {

    companion object {
        fun progressDialog(activity: TeamListActivity): Dialog? = activity.progressDialog

        /**
         * Only stores the dialog in progressDialog without showing it. The share actions show it
         * next through progressDialog().
         */
        fun showShareDialog(activity: TeamListActivity, dialog: Dialog) {
            activity.progressDialog = dialog
        }

        fun groupsOf(activity: TeamListActivity): List<TeamGroup> = activity.groups

        fun presenterOf(activity: TeamListActivity): TeamPresenter? = activity.presenter

        /**
         * Records the row being deleted; onGroupDeleted removes that index.
         */
        fun selectGroup(activity: TeamListActivity, index: Int) {
            activity.selectedIndex = index
        }

        /**
         * With no DingTalk API, nothing is sent.
         */
        fun shareText(activity: TeamListActivity, sendDing: Boolean, text: String) {
            activity.ddShareApi()?.sendText(sendDing, text)
        }
    }

    protected val groups = mutableListOf<TeamGroup>()
    var presenter: TeamPresenter? = null
    var progressDialog: Dialog? = null
    private var selectedIndex = -1
    private var ddShareApi: IDDShareApi? = null
    protected lateinit var adapter: TeamAdapter

    fun ddShareApi(): IDDShareApi? = ddShareApi

    override fun getLayoutId(): Int = R.layout.activity_team_list

    override fun initData() {
        setTitleText("我的团体")
        // Created once per activity. TeamListDingTalkShareAction requires it to be non-null.
        ddShareApi = DDShareApiFactory.createDDShareApi(this, DDShareActivity.APP_ID, false)
        adapter = TeamAdapter(this, groups)
        val list = findViewById<RecyclerView>(R.id.teamList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.onItemClick = { position ->
            startIntent(Intent(this, TeamDetailNewActivity::class.java).putExtra("team_group", gson.toJson(groups[position])))
        }
        adapter.onShare = { position -> onGroupButton(position) }
        // Retry repeats the same loadGroups(1, 100) request that onResume makes.
        adapter.onRetry = { presenter?.loadGroups(1, 100) }
        presenter = TeamPresenter().also { it.attachView(this) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so teams created or ended elsewhere appear on returning to the
        // list.
        adapter.showLoading()
        presenter?.loadGroups(1, 100)
    }

    override fun onDestroy() {
        presenter?.detachView()
        super.onDestroy()
    }

    private fun onGroupButton(position: Int) {
        // Any status containing "active" gets the share dialog, and every other status gets the
        // delete dialog.
        if (groups[position].status.contains("active")) {
            val dialog = TeamShareDialog(this)
            setShareActions(dialog, position)
            dialog.show()
        } else {
            val dialog = DeleteTeamDialog(this)
            dialog.setListener(object : DeleteTeamDialog.Listener {
                override fun onAlbumSelected() {}
                override fun delete() = deleteGroup(position)
                override fun cancel() {}
            })
            dialog.show()
            // hideAlbum runs after show. The album and cancel callbacks do nothing.
            dialog.hideAlbum()
        }
    }

    /** The share ways the dialog offers for the group at [position]. */
    protected open fun setShareActions(dialog: TeamShareDialog, position: Int) {
        // Subclasses override this. Each action captures the group itself rather than the
        // position.
        val group = groups[position]
        dialog.wechatAction = TeamListWeChatShareAction(this, dialog, group)
        dialog.circleAction = TeamListMomentsShareAction(this, dialog, group)
        dialog.qqAction = QqShareOption(this, dialog, group)
        dialog.dingAction = DingTalkShareOption(this, dialog, group)
    }

    /**
     * Open for subclasses. The row is removed only when onGroupDeleted arrives.
     */
    protected open fun deleteGroup(position: Int) = TeamGroupSelectAction(this, position)()

    override fun showLoading(text: String) = showLoading(text, false)

    override fun onGroupsLoaded(team: Team) {
        // The list is replaced, not appended, and an empty result shows the empty state through
        // showError(null).
        groups.clear()
        groups.addAll(team.groups)
        if (groups.isEmpty()) adapter.showError(null) else adapter.hideLoading()
    }

    override fun onGroupsLoadFailed(e: Throwable) = adapter.showError(e)

    override fun onGroupDeleted() {
        // With selectedIndex 2 and three groups, the third is removed. A value of -1 or a stale
        // index removes nothing, and the reset stops a repeated callback from removing another
        // row.
        if (selectedIndex in groups.indices) groups.removeAt(selectedIndex)
        selectedIndex = -1
        if (groups.isEmpty()) adapter.showError(null) else adapter.hideLoading()
    }
}
