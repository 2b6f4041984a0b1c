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
import kotlin.jvm.internal.Ref

/**
 * The teams created so far, with creating a new one: an active team's button shares its code, an
 * ended team's button deletes it.
 */
class CreateTeamActivity : ActionBarActivity(), TeamView {

    val teamGroups = mutableListOf<TeamGroup>()
    var presenter: TeamPresenter? = null
    var progressDialog: Dialog? = null
    private var selectedPosition = -1
    private var dingTalkApi: IDDShareApi? = null
    private lateinit var adapter: TeamAdapter

    fun getDingTalkApi(): IDDShareApi? = dingTalkApi

    fun sendDingTalkText(sendDing: Boolean, text: String) {
        dingTalkApi?.sendText(sendDing, text)
    }

    fun showShareDialog(dialog: Dialog) {
        progressDialog = dialog
    }

    fun updateSelection(position: Int) {
        selectedPosition = position
    }

    override fun getLayoutId(): Int = R.layout.activity_team_list

    override fun initData() {
        setTitleText("创建团体")
        dingTalkApi = DDShareApiFactory.createDDShareApi(this, DDShareActivity.APP_ID, false)
        adapter = TeamAdapter(this, teamGroups)
        val list = findViewById<RecyclerView>(R.id.teamList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.onItemClick = { position ->
            startIntent(Intent(this, TeamDetailNewActivity::class.java).putExtra("team_group", gson.toJson(teamGroups[position])))
        }
        adapter.onHeadrtClick = { startIntent(Intent(this, TeamNewActivity::class.java)) }
        adapter.onShare = { position -> onGroupButton(position) }
        adapter.onRetry = { presenter?.loadGroups(1, 100) }
        presenter = TeamPresenter().also { it.attachView(this) }
    }

    override fun onResume() {
        super.onResume()
        adapter.showLoading()
        presenter?.loadGroups(1, 100)
    }

    override fun onDestroy() {
        presenter?.detachView()
        super.onDestroy()
    }

    private fun onGroupButton(position: Int) {
        if (teamGroups[position].status.contains("active")) {
            val groupRef = Ref.ObjectRef<TeamGroup?>()
            groupRef.element = teamGroups[position]
            val dialog = TeamShareDialog(this)
            dialog.wechatAction = WeChatShareAction(this, dialog, groupRef)
            dialog.circleAction = MomentsShareAction(this, dialog, groupRef)
            dialog.qqAction = QqShareDialogAction(this, dialog, groupRef)
            dialog.dingAction = DingTalkShareDialogAction(this, dialog, groupRef)
            dialog.show()
        } else {
            val dialog = DeleteTeamDialog(this)
            dialog.setListener(object : DeleteTeamDialog.Listener {
                override fun onAlbumSelected() {}
                override fun delete() = CreateTeamActivityItemClickAction(this@CreateTeamActivity, position)()
                override fun cancel() = CreateTeamActivityNoOpAction()
            })
            dialog.show()
            dialog.hideAlbum()
        }
    }

    override fun showLoading(text: String) = showLoading(text, false)

    override fun onGroupsLoaded(team: Team) {
        teamGroups.clear()
        teamGroups.addAll(team.groups)
        if (teamGroups.isEmpty()) adapter.showError(null) else adapter.hideLoading()
    }

    override fun onGroupsLoadFailed(e: Throwable) = adapter.showError(e)

    override fun onGroupDeleted() {
        if (selectedPosition in teamGroups.indices) teamGroups.removeAt(selectedPosition)
        selectedPosition = -1
        if (teamGroups.isEmpty()) adapter.showError(null) else adapter.hideLoading()
    }
}
