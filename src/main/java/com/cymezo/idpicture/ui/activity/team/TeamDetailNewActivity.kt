/*
 * Shows one team to its organiser and runs its share, email, pay-and-download and delete actions.
 * initData reads the team with gson, builds the DingTalk api, the member grid and TeamPresenter,
 * and sets onPayResult as PayLauncher's result listener. It then asks the presenter for the
 * members' photos, which come back through the TeamView callbacks. Share actions reach this
 * screen's state through the companion helpers and the public fields. Payment takes two rounds
 * through that one listener: the pay way's answer starts the backend check, and the check's answer
 * decides the download.
 */
package com.cymezo.idpicture.ui.activity.team

import android.app.Dialog
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.TeamOrderImageResult
import com.cymezo.idpicture.bean.order.PayCheck
import com.cymezo.idpicture.bean.orders_infos
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ddshare.DDShareActivity
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.pay.PayResult
import com.cymezo.idpicture.ui.dialog.DeleteTeamDialog
import com.cymezo.idpicture.ui.dialog.SaveOptionDialog
import com.cymezo.idpicture.ui.dialog.TeamShareDialog
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * The organiser's view of one team ("team_group", JSON): its code, the photos the members
 * submitted, and sharing the code, sending the photos by email, paying for and downloading them,
 * and deleting the team.
 */
class TeamDetailNewActivity : ActionBarActivity(), TeamView {

    companion object {
        /**
         * Helpers through which the share actions read this screen's team and dialog and send
         * DingTalk text.
         */
        fun currentTeamGroup(activity: TeamDetailNewActivity): TeamGroup? = activity.teamGroup

        fun loadingDialog(activity: TeamDetailNewActivity): Dialog? = activity.loadingDialog

        fun sendDingTalkMessage(activity: TeamDetailNewActivity, sendDing: Boolean, text: String) {
            // Does nothing while the api is null.
            activity.ddShareApi()?.sendText(sendDing, text)
        }

        /**
         * The dialog ends up in loadingDialog, which loadingDialog(activity) hands back.
         */
        fun showDialogOf(activity: TeamDetailNewActivity, dialog: Dialog) = activity.showShareDialog(dialog)
    }

    var teamGroup: TeamGroup? = null
    var loadingDialog: Dialog? = null
    var customFlag = false
    private var ddShareApi: IDDShareApi? = null
    private var presenter: TeamPresenter? = null
    /**
     * False means Alipay and true means WeChat; it picks both the pay call on download and the
     * name, "alipay" or "tenpay", sent with the paid check.
     */
    private var payWithWechat = false
    /** Set while the backend's paid check runs, whose answer comes through the same pay listener. */
    private var checkingPaid = false
    /**
     * The same list instance TeamUserAdapter shows; onTeamImageLoaded refills it in place.
     */
    private val users = mutableListOf<orders_infos>()
    /**
     * Set in initData before the presenter is attached, so the TeamView callbacks find it in
     * place.
     */
    private lateinit var adapter: TeamUserAdapter

    val spec: PhotoSpec? get() = teamGroup?.photoSpec

    fun ddShareApi(): IDDShareApi? = ddShareApi

    fun showShareDialog(dialog: Dialog) {
        // Only stores the dialog; nothing in this method shows it.
        loadingDialog = dialog
    }

    override fun getLayoutId(): Int = R.layout.activity_team_detail_new

    override fun initData() {
        setTitleText("团体详情")
        teamGroup = gson.fromJson(intent.getStringExtra("team_group"), TeamGroup::class.java)
        ddShareApi = DDShareApiFactory.createDDShareApi(this, DDShareActivity.APP_ID, false)
        adapter = TeamUserAdapter(this, users)
        // The spec and drawable are only handed to the adapter when the team has a spec.
        spec?.let { adapter.setSpec(getDrawableCompat(R.drawable.robot_take_photo), it) }
        val list = findViewById<RecyclerView>(R.id.userList)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        presenter = TeamPresenter().also { it.attachView(this) }
        // Alipay is the way selected at start.
        selectPayWay(false)
        // Replaces any listener already set on PayLauncher; onDestroy clears it.
        PayLauncher.payResultListener = { onPayResult(it) }
        showGroup()
        // Without a parsed team no photos are asked for, and the grid stays empty.
        teamGroup?.let { presenter?.loadTeamImage(it.id) }
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.share).setOnThrottledClickListener {
            val dialog = TeamShareDialog(this)
            dialog.wechatAction = TeamDetailNewWeChatShareAction(this, dialog)
            dialog.circleAction = TeamDetailNewMomentsShareAction(this, dialog)
            dialog.qqAction = TeamDetailNewQqShareAction(this, dialog)
            dialog.dingAction = TeamDetailNewShareDialogAction(this, dialog)
            dialog.show()
        }
        findViewById<TextView>(R.id.copyCode).setOnThrottledClickListener {
            // A team without a code copies an empty string, and the toast still shows.
            IntentUtil.copy(this, "copy", teamGroup?.inviteCode ?: "")
            Toasts.showShort("已复制")
        }
        findViewById<TextView>(R.id.email).setOnThrottledClickListener {
            val group = teamGroup ?: return@setOnThrottledClickListener
            val dialog = SaveOptionDialog(this, group.inviteCode ?: "")
            dialog.sendEmailAction = { email -> presenter?.sendEmail(group.id, email, EmailSentAction(dialog)) }
            dialog.extractAction = {
                IntentUtil.copy(this, "copy", group.inviteCode ?: "")
                Toasts.showShort("已复制")
            }
            dialog.show()
        }
        findViewById<TextView>(R.id.payAlipay).setOnThrottledClickListener { selectPayWay(false) }
        findViewById<TextView>(R.id.payWechat).setOnThrottledClickListener { selectPayWay(true) }
        findViewById<TextView>(R.id.download).setOnThrottledClickListener {
            val group = teamGroup ?: return@setOnThrottledClickListener
            // Cleared on each tap, so the first pay answer after it starts a fresh paid check
            // instead of being taken as the check's answer.
            checkingPaid = false
            if (payWithWechat) {
                PayLauncher.payTenpayGroup(this, group.id, iwxapi)
            } else {
                PayLauncher.payAlipayGroup(group.id, this)
            }
        }
        findViewById<TextView>(R.id.delete).setOnThrottledClickListener {
            val dialog = DeleteTeamDialog(this)
            dialog.setListener(object : DeleteTeamDialog.Listener {
                override fun onAlbumSelected() {}
                override fun delete() {
                    // Only the delete choice acts; the album and cancel choices do nothing.
                    teamGroup?.let { presenter?.deleteGroup2(it.id) }
                }
                override fun cancel() {}
            })
            dialog.show()
            dialog.hideAlbum()
        }
    }

    private fun selectPayWay(wechat: Boolean) {
        payWithWechat = wechat
        // Exactly one of the two buttons is selected at any time.
        findViewById<TextView>(R.id.payAlipay).isSelected = !wechat
        findViewById<TextView>(R.id.payWechat).isSelected = wechat
    }

    /**
     * Whatever the pay way answered, the backend's paid check decides, as the payment's notice
     * goes there; once it says paid, the photos are downloaded into the album.
     */
    private fun onPayResult(result: PayResult) {
        val group = teamGroup ?: return
        // Example: with WeChat picked, download calls payTenpayGroup. Its answer, even a failure,
        // sets checkingPaid and sends PayCheck("tenpay"). If the check then answers Success, the
        // photos download; any other answer shows pay_fail.
        if (!checkingPaid) {
            checkingPaid = true
            PayLauncher.payAndTeamCheck2(group.id, PayCheck(if (payWithWechat) "tenpay" else "alipay"), this)
        } else if (result == PayResult.Success) {
            // A team without a code passes an empty string to the download.
            presenter?.downloadTeamImages(group.inviteCode ?: "") { Toasts.showShort("照片已保存到相册") }
        } else {
            Toasts.showShort(getString(R.string.pay_fail))
        }
    }

    override fun onDestroy() {
        // Cleared first, so a pay answer arriving later no longer calls into this finished screen.
        PayLauncher.payResultListener = null
        presenter?.detachView()
        super.onDestroy()
    }

    private fun showGroup() {
        val group = teamGroup ?: return
        findViewById<TextView>(R.id.teamName).text = group.groupName
        findViewById<TextView>(R.id.teamCode).text = group.inviteCode
        findViewById<TextView>(R.id.specName).text = group.photoSpec?.name
        // For example, 5 members out of 20 shows "5/20"; null counts print as "null".
        findViewById<TextView>(R.id.teamNumber).text = "${group.memberCount}/${group.maxMembers}"
    }

    /**
     * TeamView's one-argument form is passed on with false as the second argument.
     */
    override fun showLoading(text: String) = showLoading(text, false)

    override fun onTeamImageLoaded(result: TeamOrderImageResult) {
        users.clear()
        // The whole list is replaced by the orders from the result before the adapter shows it.
        users.addAll(result.orders)
        adapter.showContent()
    }

    override fun onGroupDeleted() {
        Toasts.showShort("团体已删除")
        finish()
    }
}
