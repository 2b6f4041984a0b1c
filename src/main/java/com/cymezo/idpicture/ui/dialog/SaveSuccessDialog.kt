/*
 * Shows a save-confirmation dialog with a close button and two share buttons. onCreate sets the
 * layout and a fixed hint message, swaps the title when name contains a fixed marker, and wires
 * the buttons. showPhotoSaved and showInvoiceSaved overwrite those texts and return the dialog for
 * chaining, so they need the content view that onCreate sets.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener

class SaveSuccessDialog(private val activity: Context, private val name: String) : Dialog(activity, R.style.normal_dialog){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.save_success_dialog)
        findViewById<AppCompatImageView>(R.id.close).setOnThrottledClickListener(action = {
            dismiss()
            recordClick("075")
        })
        findViewById<TextView>(R.id.savedMessage).text = "保存到手机后如找不到图片，请前往手机系统的“文件管理”中搜索文字“智能证件照”查找"
        if (name.contains("漫画"))
            findViewById<TextView>(R.id.saved).text = "保存成功"
        findViewById<TextView>(R.id.session).setOnThrottledClickListener(action = {
            recordClick("076")
            shareToWeChat(0)
        })
        findViewById<TextView>(R.id.timeline).setOnThrottledClickListener(action = {
            recordClick("077")
            shareToWeChat(1)
        })
    }

    /**
     * Dismisses first, then shares only when the host is a BaseActivity with a non-null iwxapi;
     * otherwise it returns and the dialog just closes. The session button passes scene 0 and the
     * timeline button passes 1.
     */
    private fun shareToWeChat(scene: Int) {
        dismiss()
        val iwxapi = (activity as? BaseActivity)?.iwxapi ?: return
        IntentUtil.share(iwxapi, scene)
    }

    fun showPhotoSaved(path: String): SaveSuccessDialog {
        findViewById<TextView>(R.id.savedMessage).text = "保存到手机后如找不到图片，请前往手机系统的“文件管理”中搜索文字“智能证件照”查找"
        return this
    }

    fun showInvoiceSaved(path: String): SaveSuccessDialog {
        findViewById<TextView>(R.id.saved).text = "发票保存成功"
        findViewById<TextView>(R.id.savedMessage).text = "保存到手机后如找不到发票，请前往手机系统的“文件管理”中搜索文字“智能证件照”查找"
        return this
    }
}
