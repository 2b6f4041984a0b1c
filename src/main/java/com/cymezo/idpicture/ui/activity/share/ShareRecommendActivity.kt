/*
 * Shows the user's invite-reward progress and lets them share an invite poster, enter someone
 * else's invite code, or claim a promotion code. initData creates the InvitePresenter and starts
 * loading. The presenter then calls back through PromotionCodeView: onInviteLoaded or showInvites
 * store the ShareInvite and redraw the avatars, hint, progress bar and reward icons. The click
 * handlers read the stored shareInvite, so until a callback arrives they act as if zero invites
 * exist. Saving and sharing the poster run as Rx pipelines, and both go through a
 * storage-permission request first.
 */
package com.cymezo.idpicture.ui.activity.share

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.HintDialog
import com.cymezo.idpicture.ui.dialog.InviteShareDialog
import com.cymezo.idpicture.ui.dialog.ShareCodeDialog
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_share_recommend.*
import java.io.File

class ShareRecommendActivity : ActionBarActivity(), PromotionCodeView {


    /**
     * Latest invite state from the presenter. It stays null until the first load callback, and
     * every reader falls back to an invite count of 0 while it is null.
     */
    private var shareInvite: ShareInvite? = null
    /**
     * Set once in initData. Listeners call it with ?. so a click before initData does nothing.
     */
    private var presenter: InvitePresenter? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_share_recommend
    }





    /**
     * Writes the poster into AppPaths.ROOT_DIR with EXIF data and then scans it so it appears in
     * the gallery. The loading view is shown on subscribe and removed on terminate, so it closes
     * after both success and failure.
     */
    @SuppressLint("CheckResult")
    private fun saveShareImage(bitmap: Bitmap) {
        Observable.fromCallable<Unit> {
            val dir = File(AppPaths.ROOT_DIR)
            FileUtil.createDirectory(dir)
            val saved = BitmapUtil.saveWithExif(bitmap, dir, "分享海报.jpg", null, null, 300)
            BitmapUtil.scanMediaFile(saved, this)
        }.compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { showEmptyLoading() }
            .doOnTerminate { dismissLoading() }
            .subscribe({
                Toasts.showLong("保存成功")
            }, {
                Toasts.showLong("保存失败")
            })
    }

    /**
     * Failures are shown to the user as an error toast.
     */
    @SuppressLint("CheckResult")
    private fun shareBitmap(bitmap: Bitmap) {
        Observable.fromCallable<Unit> {
            val dir = File(AppPaths.shareDir)
            FileUtil.createDirectory(dir)
            // The file name is fixed, so each share overwrites the previous poster in the share
            // directory.
            val outFile = File(BitmapUtil.saveBitmap(bitmap, File(dir, "分享海报.jpg"), Bitmap.CompressFormat.JPEG))
            val photoUri = if (Build.VERSION.SDK_INT >= 24) {
                FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", File(outFile!!.path))
            } else {
                Uri.fromFile(outFile)
            }
            AppUtil.shareFileToQq(photoUri, this)
        }.compose(HttpErrorHandler.createErrorMapper())
            .subscribe({}, { Toasts.showError(it) })
    }

    /**
     * Returns every avatar and reward icon to its default image and disables the three reward
     * icons. It also restores the no-invites hint and the blue invite button, undoing what the
     * load callbacks switch on.
     */
    private fun resetInviteViews() {
        imghead1.setImageResource(R.drawable.icon_head_default)
        imghead2.setImageResource(R.drawable.icon_head_default)
        imghead3.setImageResource(R.drawable.icon_head_default)
        imghead4.setImageResource(R.drawable.icon_head_default)
        imghead5.setImageResource(R.drawable.icon_head_default)
        imgmoney5.setImageResource(R.drawable.icon_money_5)
        imgmoney5.setClickable(false)
        imgmoney5.setEnabled(false)
        imgmoney1.setImageResource(R.drawable.icon_money_1)
        imgmoney1.setClickable(false)
        imgmoney1.setEnabled(false)
        imgmoney3.setImageResource(R.drawable.icon_money_3)
        imgmoney3.setClickable(false)
        imgmoney3.setEnabled(false)
        hint.setText("暂无邀请人数，快去邀请好友领取优惠码吧")
        invite.setBackgroundResource(R.drawable.icon_button_blue)
    }

    /**
     * Builds the hint text and fills avatars from invite_len. It only switches avatars on, so any
     * avatar beyond the count keeps whatever image it already had.
     */
    private fun updateInviteViews() {
        val count = shareInvite?.invite_len ?: 0
        if (count > 0) {
            // The amount currently claimable follows the same tiers as the reward icons. For
            // example, count 3 gives "还差2人…现在可领3元", and count 2 gives 1 元.
            val text = if (count >= 5) {
                "已成功邀请${count}人，快来领取5元优惠码吧"
            } else {
                "已成功邀请${count}人，还差${5 - count}人可领5元，现在可领${if (count <= 2) 1 else 3}元"
            }
            val spannable = SpannableStringBuilder(text)
            val span = ForegroundColorSpan(Color.parseColor("#223BF9"))
            // Colours characters 5 and 6. These come right after the five-character prefix
            // "已成功邀请", so for count 3 the highlighted part is "3人".
            spannable.setSpan(span, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            hint.setText(spannable)
        } else {
            hint.setText("暂无邀请人数，快去邀请好友领取优惠码吧")
        }

        if (count == 1) {
            imghead1.setImageResource(R.drawable.icon_share_head)
        } else if (count == 2) {
            imghead1.setImageResource(R.drawable.icon_share_head)
            imghead2.setImageResource(R.drawable.icon_share_head)
        } else if (count == 3) {
            imghead1.setImageResource(R.drawable.icon_share_head)
            imghead2.setImageResource(R.drawable.icon_share_head)
            imghead3.setImageResource(R.drawable.icon_share_head)
        } else if (count == 4) {
            imghead1.setImageResource(R.drawable.icon_share_head)
            imghead2.setImageResource(R.drawable.icon_share_head)
            imghead3.setImageResource(R.drawable.icon_share_head)
            imghead4.setImageResource(R.drawable.icon_share_head)
        } else if (count >= 5) {
            imghead1.setImageResource(R.drawable.icon_share_head)
            imghead2.setImageResource(R.drawable.icon_share_head)
            imghead3.setImageResource(R.drawable.icon_share_head)
            imghead4.setImageResource(R.drawable.icon_share_head)
            imghead5.setImageResource(R.drawable.icon_share_head)
        }
    }

    /**
     * Both dialog actions ask for write-storage permission under request code 1002 before they
     * touch the bitmap. The lambda that calls saveShareImage or shareBitmap does the work, and the
     * other non-empty lambda opens the permission settings dialog.
     */
    private fun showInviteDialog(inviteCode: String) {
        val dialog = InviteShareDialog(this, inviteCode)
        dialog.setShareListener(object : InviteShareDialog.ShareListener {
            override fun onSave(bitmap: Bitmap) {
                trackEventWithDetail("邀请分享弹窗", "保存到相册")
                permissionHelper.request(
                    1002,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    { saveShareImage(bitmap) },
                    { },
                    { showPermissionSettingDialog(getString(R.string.permission_save_photo)) },
                    getString(R.string.permission_save_photo)
                )
            }

            override fun onShare(bitmap: Bitmap) {
                trackEventWithDetail("邀请分享弹窗", "去分享")
                permissionHelper.request(
                    1002,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    { shareBitmap(bitmap) },
                    { },
                    { showPermissionSettingDialog(getString(R.string.permission_save_photo)) },
                    getString(R.string.permission_save_photo)
                )
            }
        })
        dialog.show()
    }

    /**
     * Attaches the view before loadInvites so the presenter's callbacks have a target. The reward
     * icons start disabled and the progress bar is hidden with a maximum of 5 until invite data
     * arrives.
     */
    override fun initData() {
        super.initData()
        val invitePresenter = InvitePresenter()
        invitePresenter.attachView(this)
        invitePresenter.loadInvites()
        presenter = invitePresenter
        imgmoney1.setEnabled(false)
        imgmoney3.setEnabled(false)
        imgmoney5.setEnabled(false)

        springprogress.setMaxCount(5f)
        springprogress.setCurrentCount(0f)
        springprogress.setVisibility(View.GONE)
    }

    /**
     * Stores the state, then shows the code-entry row only when invited_id is null. It draws the
     * progress and enables exactly one reward icon: 1–2 invites enable imgmoney1, 3–4 enable
     * imgmoney3, and 5 or more enable imgmoney5. The 5+ tier also swaps the invite button
     * background.
     */
    override fun onInviteLoaded(shareInvite: ShareInvite) {
        this.shareInvite = shareInvite
        if(shareInvite.invited_id != null){
            Lin3.visibility = View.GONE
        }else{
            Lin3.visibility = View.VISIBLE
        }
        val inviteLen = shareInvite.invite_len ?: 0
        if (inviteLen > 0) {
            updateInviteViews()
            springprogress.setVisibility(View.VISIBLE)
            // The `!!` is safe here because inviteLen > 0 implies invite_len was non-null.
            springprogress.setCurrentCount(shareInvite.invite_len!!.toFloat())
            if (shareInvite.invite_len!! <= 2) {
                imgmoney1.setImageResource(R.drawable.icon_money_1_yes)
                imgmoney1.setClickable(true)
                imgmoney1.setEnabled(true)
            } else if (shareInvite.invite_len!! <= 4) {
                imgmoney3.setImageResource(R.drawable.icon_money_3_yes)
                imgmoney3.setClickable(true)
                imgmoney3.setEnabled(true)
            } else {
                imgmoney5.setImageResource(R.drawable.icon_money_5_yes)
                imgmoney5.setClickable(true)
                imgmoney5.setEnabled(true)
                invite.setBackgroundResource(R.drawable.icon_share_button_5)
            }
        } else {
            resetInviteViews()
            springprogress.setVisibility(View.GONE)
        }
        // Only the first entry of codes is used. A dialog showing its code and amount opens only
        // when that code is non-null.
        if (shareInvite.codes != null && shareInvite.codes!!.isNotEmpty()) {
            val success = shareInvite.codes!![0]
            val code = success?.code
            if (code != null) {
                val dialog = ShareCodeDialog(this, code, success!!.amount)
                dialog.show()
            }
        }
    }

    override fun initListeners() {
        super.initListeners()

        next.setOnThrottledClickListener {
            trackEventWithDetail("邀请有礼页", "优惠码记录")
            startIntent(Intent(this, PromotionCodeActivity::class.java))
        }

        // A blank or whitespace-only entry stops here with a toast and never reaches the
        // presenter.
        invitecode.setOnThrottledClickListener {
            // Input is trimmed before the empty check; the trimmed value is what gets submitted.
            if (editcode.getText().trim().isEmpty()) {
                Toasts.showLong("请填写邀请码")
                return@setOnThrottledClickListener
            }
            presenter?.inviteAdd(editcode.getText().trim().toString())
        }

        // From 5 invites on, this button claims a code through fetchInviteCode instead of opening
        // the share dialog. Below 5, the dialog needs a non-empty invite_code, otherwise a failure
        // toast is shown.
        invite.setOnThrottledClickListener {
            trackEventWithDetail("邀请有礼页", "立即邀请")
            if ((shareInvite?.invite_len ?: 0) >= 5) {
                presenter?.fetchInviteCode()
            } else {
                if (shareInvite != null && !shareInvite?.invite_code.isNullOrEmpty()) {
                    showInviteDialog(shareInvite!!.invite_code!!)
                } else {
                    Toasts.showLong("邀请码获取失败")
                }
            }
        }

        // Asks for confirmation before claiming the smaller reward, because claiming resets
        // progress. The remaining count is 5 − invite_len, so 2 invites shows 3. Only the confirm
        // action calls fetchInviteCode, and cancel does nothing.
        imgmoney1.setOnThrottledClickListener {
            val dialog = HintDialog(this)
            dialog.cancelAction = {}
            dialog.deleteAction = {
                presenter?.fetchInviteCode()
            }
            dialog.show()
            dialog.setTitle("温馨提示")
            dialog.setMessage("再邀请${5 - (shareInvite?.invite_len ?: 0)}位好友就可以获得更高额的优惠码，领取优惠码后进度将清零，确认领取吗？")
            dialog.setDeleteText("马上领取")
            dialog.setCancelText("继续邀请")
            dialog.setDeleteTextColor(Color.parseColor("#303133"))
            dialog.setCancelTextTint(Color.parseColor("#303133"))
        }


        // Same confirmation flow as imgmoney1, used for the 3–4 invite tier. With 4 invites the
        // message asks for 1 more.
        imgmoney3.setOnThrottledClickListener {
            val dialog = HintDialog(this)
            dialog.cancelAction = {}
            dialog.deleteAction = {
                presenter?.fetchInviteCode()
            }
            dialog.show()
            dialog.setTitle("温馨提示")
            dialog.setMessage("再邀请${5 - (shareInvite?.invite_len ?: 0)}位好友就可以获得更高额的优惠码，领取优惠码后进度将清零，确认领取吗？")
            dialog.setDeleteText("马上领取")
            dialog.setCancelText("继续邀请")
            dialog.setDeleteTextColor(Color.parseColor("#303133"))
            dialog.setCancelTextTint(Color.parseColor("#303133"))
        }


        // The top tier claims at once, with no confirmation dialog.
        imgmoney5.setOnThrottledClickListener {
            presenter?.fetchInviteCode()
        }
    }

    /**
     * A failed fetch hides the progress bar and returns the page to its zero-invite look. The
     * shareInvite field is not cleared, so the invite button still acts on the last stored count.
     */
    override fun onFetchError(s: Throwable) {
        springprogress.setVisibility(View.GONE)
        resetInviteViews()
    }

    /**
     * Handles general errors the same way as onFetchError, by hiding the progress bar and
     * resetting the invite views.
     */
    override fun showError(s: Throwable) {
        springprogress.setVisibility(View.GONE)
        resetInviteViews()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setTitleText("分享推荐")
    }

    /**
     * Redraws the page the same way as onInviteLoaded, except it does not open the code dialog. It
     * sets the progress count before updateInviteViews, where onInviteLoaded calls
     * updateInviteViews first.
     */
    override fun showInvites(shareInvite: ShareInvite) {
        this.shareInvite = shareInvite

        if(shareInvite.invited_id != null){
            Lin3.visibility = View.GONE
        }else{
            Lin3.visibility = View.VISIBLE
        }

        val inviteLen = shareInvite.invite_len ?: 0
        if (inviteLen > 0) {
            springprogress.setVisibility(View.VISIBLE)
            springprogress.setCurrentCount(shareInvite.invite_len!!.toFloat())
            updateInviteViews()
            if (shareInvite.invite_len!! <= 2) {
                imgmoney1.setImageResource(R.drawable.icon_money_1_yes)
                imgmoney1.setClickable(true)
                imgmoney1.setEnabled(true)
            } else if (shareInvite.invite_len!! <= 4) {
                imgmoney3.setImageResource(R.drawable.icon_money_3_yes)
                imgmoney3.setClickable(true)
                imgmoney3.setEnabled(true)
            } else {
                imgmoney5.setImageResource(R.drawable.icon_money_5_yes)
                imgmoney5.setClickable(true)
                imgmoney5.setEnabled(true)
                invite.setBackgroundResource(R.drawable.icon_share_button_5)
            }
        } else {
            resetInviteViews()
            springprogress.setVisibility(View.GONE)
        }
    }




    /**
     * After a successful code submission it clears the input and hides the entry row. The returned
     * ShareInvite is not stored, so shareInvite keeps its previous value until the next load.
     */
    override fun onInviteAdded(shareInvite: ShareInvite) {
        editcode.setText("")
        Toasts.showLong("提交成功")
        Lin3.visibility = View.GONE
    }

    /**
     * Submission errors only show a toast. The invite views are left unchanged.
     */
    override fun onSubmitError(s: Throwable) {
        Toasts.showError(s)
    }
}
