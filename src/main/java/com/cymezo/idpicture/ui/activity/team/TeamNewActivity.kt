/*
 * Fills TeamSpecAdapter with hot specs from networkService. Tapping a spec opens SpecDialog, whose
 * confirm sets selectedSpec and whose cancel clears it. Next hands the confirmed spec to
 * TeamInfoNewActivity. Join extracts a code from the input and asks the presenter for that group,
 * and onGroupLoaded opens TeamDetailActivity with it as JSON.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.Specs
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.main.PictureView
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.SpecDialog

/**
 * Team photo collection ("收照片"): pick the spec of a new team, join a team by its code (or by the
 * share text "复制这行话￡code￡…" pasted whole), or open the teams already created.
 */
class TeamNewActivity : ActionBarActivity(), TeamView, PictureView, SpecDialog.SpecListener {

    /**
     * Created with the activity but attached only in initData and detached in onDestroy.
     */
    private val presenter = TeamPresenter()
    private val specs = mutableListOf<PhotoSpec>()
    private lateinit var adapter: TeamSpecAdapter
    private var selectedSpec: PhotoSpec? = null

    override fun getLayoutId(): Int = R.layout.activity_team_new

    override fun initData() {
        setTitleText("收照片")
        presenter.attachView(this)
        adapter = TeamSpecAdapter(this, specs).setListener(this)
        val specList = findViewById<RecyclerView>(R.id.specList)
        specList.layoutManager = LinearLayoutManager(this)
        specList.adapter = adapter
        // Held in the base class's disposable. Results are appended to specs, and a null specs
        // field adds nothing.
        disposable.add(
            networkService.getHotSpecs().map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ json ->
                    specs.addAll(gson.fromJson(json, Specs::class.java).specs ?: emptyList())
                    adapter.notifyDataSetChanged()
                }) { Toasts.showError(it) }
        )
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.txtNext).setOnThrottledClickListener {
            val spec = selectedSpec
            if (spec == null) {
                Toasts.showShort("请选择证件照规格")
            } else {
                // No "custom" extra is set, so TeamInfoNewActivity uses createMode 0 and sends the
                // spec's id.
                startIntent(Intent(this, TeamInfoNewActivity::class.java).putExtra("SPEC", spec))
            }
        }
        findViewById<TextView>(R.id.join).setOnThrottledClickListener {
            val text = findViewById<EditText>(R.id.code).text.toString()
            // The share text carries the code between its first two ￡ signs.
            val code = if (text.contains("￡")) text.split("￡")[1] else text.trim()
            if (code.isEmpty()) {
                Toasts.showShort("请输入团体邀请码")
            } else {
                presenter.loadGroupByCode(code)
            }
        }
        findViewById<TextView>(R.id.myTeams).setOnThrottledClickListener {
            startIntent(Intent(this, TeamListActivity::class.java))
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun showLoading(text: String) = showLoading(text, false)

    /**
     * A joined group opens TeamDetailActivity, while a group created from the spec flow opens
     * TeamDetailNewActivity.
     */
    override fun onGroupLoaded(group: TeamGroup) {
        startIntent(Intent(this, TeamDetailActivity::class.java).putExtra("team_group", gson.toJson(group)))
    }

    override fun onSpecSelected(position: Int) {
        val dialog = SpecDialog(this, specs[position], specs[position])
        dialog.setOnSpecListener(this)
        dialog.show()
    }

    /**
     * Only a confirmed spec enables Next; selecting a row alone does not set it.
     */
    override fun onSpecConfirmed(spec: PhotoSpec) {
        selectedSpec = spec
    }

    override fun onCancel() {
        // Clearing it makes Next show the choose-a-spec toast until another spec is confirmed.
        selectedSpec = null
        adapter.confirmPreselect()
    }
}
