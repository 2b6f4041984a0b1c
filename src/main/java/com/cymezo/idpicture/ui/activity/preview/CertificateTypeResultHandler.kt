/*
 * Dispatches the result of the certificate type choice, where the boolean says whether the photo
 * came from the album. The branches are tried in order, so a required phone login wins over any
 * type and only fetches recharge info. Type 2 switches NewImages to local processing. Type 1
 * gathers the print parameters from the intent, NewImages and the activity, and passes them to
 * WebPrintFlow.submitPrint.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.ui.activity.edit.BeautifyItems
import com.cymezo.idpicture.ui.activity.webinfo.WebPrintFlow
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEventWithDetail
import java.util.HashMap

/**
 * 证件照类型选择结果分发：
 * - 需要手机号登录：rechargeInfo 为空时去获取；
 * - certificateType == 2（精修冲印）：打点并切换为本地处理；
 * - certificateType == 1（基础冲印）：走网页冲印流程；
 * - 都没选：Toast 提示。
 */
class CertificateTypeResultHandler(private val activity: BasePreviewActivity) : (Boolean) -> Unit {

    fun onResult(isFromAlbum: Boolean) {
        when {
            activity.isPhoneLoginRequired -> {
                // fetchRechargeInfo runs only when the account manager has no recharge info yet;
                // otherwise this branch does nothing more.
                activity.requireAccountManager().get().getRechargeInfo()
                    ?: activity.fetchRechargeInfo()
            }
            // 精修冲印
            activity.getCertificateType() == 2 -> {
                trackEventWithDetail("基础证件照页", "精修冲印")
                recordClick("279")
                NewImages.setUseLocal(true)
                // The beautify map is cleared only when NewImages reports suited; the local flag
                // is set either way.
                if (NewImages.isSuited()) NewImages.beautifyMap = null
            }
            // 基础冲印：走网页冲印流程
            activity.getCertificateType() == 1 -> {
                NewImages.setUseLocal(false)
                recordClick("281")
                trackEventWithDetail("基础证件照页", "基础冲印")
                var map = activity.intent.getSerializableExtra("beauty map") as HashMap<*, *>?
                if (NewImages.isBeautyMapReady()) map = NewImages.beautifyMap
                val spec = activity.getPhotoSpec()
                    ?: throw UninitializedPropertyAccessException("lateinit property spec has not been initialized")
                WebPrintFlow.submitPrint(
                    spec,
                    activity.getPhotoTypeId(),
                    activity.getPhotoKey(),
                    activity,
                    activity.requireIwxapi(),
                    NewImages.isSuited(),
                    map ?: BeautifyItems.getBeautifyKeys(),
                    activity.intent.getStringExtra("cloth key"),
                    activity.getPrintCount(),
                    if (isFromAlbum) NewImages.isUseLocal() else false,
                    NewImages.firstbeautyTemplate ?: NewImages.beautyTemplate,
                    isAlbum = isFromAlbum
                )
            }
            // 没选类型
            else -> Toasts.showLong("提示，您还没有选择证件照类型哦～")
        }
    }

    override fun invoke(isFromAlbum: Boolean) = onResult(isFromAlbum)
}
