/*
 * Shows the retouched figure composed on the chosen backdrop and gates saving behind the
 * agreement, then login, then a dialog offering the electronic photo or printing. initData picks
 * the spec, backdrop and cut bitmap, and finishes the screen when there is no cut. payOrder passes
 * the received extras and the backdrop choice on to the compare screen.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.dialog.TuringPreviewDialog
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * 精修预览页：精修后的人像合成在所选底色上；保存需同意服务条款并登录，之后可选电子照（进入精修对比页下单）或冲印。
 */
open class TuringPreviewActivity : BasePreviewActivity() {
    protected lateinit var spec: PhotoSpec
    private var backdropId = 0
    private var baseColor = 0

    override fun getLayoutId() = R.layout.activity_turing_preview

    override fun initData() {
        // Falls back to the default spec when no current spec is set.
        spec = App.instance.currentSpec ?: PhotoSpec.defaultSpec()
        backdropId = intent.getIntExtra("backdrop id", 0)
        baseColor = intent.getIntExtra("basecolor", 0)
        // The clothed cut is used only when a cloth key was passed and NewImages holds a clothed
        // bitmap; otherwise the unclothed one is used.
        val cut = (if (intent.getStringExtra("cloth key") != null) NewImages.clothBitmap else null) ?: NewImages.noClothBitmap
        if (cut == null) {
            Toasts.showShort("没有精修结果，请重新精修")
            finish()
            return
        }
        // baseColor 0 selects from backdrops and any other value from paperBackdrops. An
        // out-of-range id, e.g. 5 with three backdrops, yields null, which is passed on as is.
        val backdrop = if (baseColor == 0) spec.backdrops.getOrNull(backdropId) else spec.paperBackdrops?.getOrNull(backdropId)
        findViewById<ImageView>(R.id.turingImg).setImageBitmap(NewImages.composeFinalPhoto(null, cut, backdrop, true, spec, null, this))
    }

    override fun initListeners() {
        findViewById<CheckBox>(R.id.agree).setOnCheckedChangeListener { _, checked -> isAgreementChecked = checked }
        findViewById<TextView>(R.id.txt_cancel).setOnThrottledClickListener { finish() }
        findViewById<TextView>(R.id.linSave).setOnThrottledClickListener {
            // The agreement is checked before the login, so an unchecked box never starts a login.
            when {
                !isAgreementChecked -> Toasts.showLong(getString(R.string.please_agree_service))
                SharedPreferenceHelper.isTokenEmpty() -> loginWithPhone()
                else -> TuringPreviewDialog(this).apply {
                    saveAction = { payOrder() }
                    printAction = { submitCertificate() }
                }.show()
            }
        }
    }

    /** The electronic photo: the compare screen shows both photos, takes coupons and orders. */
    override fun payOrder() {
        // Setting these extras after putExtras replaces any copied extras with the same names.
        startIntent(Intent(this, TuringComparePreviewActivity::class.java)
            .putExtras(intent)
            .putExtra("backdrop id", backdropId)
            .putExtra("basecolor", baseColor))
    }

    /** Printing is not offered from this preview. */
    override fun submitCertificate() = PrintUnsupportedListener.onClick(null)
}
