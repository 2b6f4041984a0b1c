/*
 * Handles a print choice that carries a WeChat flag and routes it by mode. Login mode may request
 * a recharge. Cert types 1 and 2 set up NewImages and start WebPrintFlow with the same argument
 * list, and any other type shows a toast.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.ui.activity.edit.BeautifyItems
import com.cymezo.idpicture.ui.activity.webinfo.WebPrintFlow
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEventWithDetail

import java.util.HashMap

private class PrintChoiceCallback(private val activity: TuringNewPreviewActivity) : (Boolean) -> Unit {
    override fun invoke(isOpenWeChat: Boolean) {
        when {
            // Login mode takes priority over the cert type. Only missing recharge info triggers
            // requestRecharge; otherwise nothing happens.
            activity.isLoginMode() -> {
                val rechargeInfo = activity.requireAccountManager().get().rechargeInfo
                if (rechargeInfo == null) {
                    activity.requestRecharge()
                }
            }
            // Type 1 switches NewImages to local use and clears a suited preview before printing.
            activity.getCertType() == 1 -> {
                trackEventWithDetail("精修证件照页", "精修冲印")
                recordClick("279")
                val images = NewImages
                images.setUseLocal(true)
                if (images.isSuited) {
                    images.clearPreview(null)
                }
                // The intent's beauty map is only a fallback when NewImages has none; if both are
                // absent, BeautifyItems.beautifyKeys is passed.
                val mMappers = activity.intent.getSerializableExtra("beauty map") as HashMap<String, String>?
                val hsmap = if (images.hasBeautyMap()) {
                    images.beautifyMap
                } else mMappers
                // Spec, print mode, tag, copies and cloth key come from the activity and its
                // intent, and the template falls back to firstbeautyTemplate when
                // getBeautyTemplate returns null.
                WebPrintFlow.startPrintWithSpec(
                        activity.getSpec(),
                        activity.getPrintMode(),
                        activity.getPrintTag(),
                        activity,
                        activity.requireIwxapi(),
                        images.isSuited,
                        hsmap ?: BeautifyItems.beautifyKeys,
                        activity.intent.getStringExtra("cloth key"),
                        activity.getCopies(),
                        images.isUseLocal,
                        images.getBeautyTemplate() ?: images.firstbeautyTemplate ?: images.firstbeautyTemplate,
                        images.isUseLocal.not(),
                        activity.isSkipCheck())
            }
            // Type 2 turns local use off and sets quick mode to match isSuited.
            activity.getCertType() == 2 -> {
                val images = NewImages
                images.setUseLocal(false)
                if (images.isSuited) {
                    images.setQuick(true)
                } else {
                    images.setQuick(false)
                }
                recordClick("281")
                trackEventWithDetail("精修证件照页", "基础冲印")
                val mMappers = activity.intent.getSerializableExtra("beauty map") as HashMap<String, String>?
                val hsmap = if (images.hasBeautyMap()) {
                    images.beautifyMap
                } else mMappers
                // This is the same call as in type 1, except that the final argument forwards the
                // WeChat choice instead of isSkipCheck.
                WebPrintFlow.startPrintWithSpec(
                        activity.getSpec(),
                        activity.getPrintMode(),
                        activity.getPrintTag(),
                        activity,
                        activity.requireIwxapi(),
                        images.isSuited,
                        hsmap ?: BeautifyItems.beautifyKeys,
                        activity.intent.getStringExtra("cloth key"),
                        activity.getCopies(),
                        images.isUseLocal,
                        images.getBeautyTemplate() ?: images.firstbeautyTemplate ?: images.firstbeautyTemplate,
                        images.isUseLocal.not(),
                        isOpenWeChat)
            }
            else -> {
                // Reached for any cert type other than 1 or 2 outside login mode.
                Toasts.showLong("提示，您还没有选择证件照类型哦～")
            }
        }
    }

}
