/*
 * Builds a CutOrderRequest from the current crop image in CropImage and the activity's spec. It
 * sends the request through activity.cutOrderPresenter with submitCutOrder, while the other
 * submitters in this package call presenter.submit. The choice between a colorType and a full
 * spec, and the email gating, match those classes.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.bean.photo.CutOrderRequest
import com.cymezo.idpicture.util.CropImage

/**
 * 用裁剪图片生成订单请求并交给 presenter 提交；规格带非零 colorType 时只传 colorType，否则传整个规格。
 */
    internal class CutOrderSubmitter(
    private val activity: ChangeSavePhotoActivity
) : (String) -> Unit {
    override fun invoke(email: String) {
        // Returns without side effects if cutOrderPresenter is null.
        val presenterInstance = activity.cutOrderPresenter ?: return
        // For colorType 2 the request carries 2; for null or 0 it carries activity.spec.
        val request = if (activity.spec.colorType == null || activity.spec.colorType != 0) {
            if (activity.spec.colorType != null) {
                // shouldSendFrontImage and shouldSendBackImage are checked independently, so the
                // one email may appear in both fields.
                CutOrderRequest(
                    imagePath = CropImage.getImagePath(),
                    imageName = CropImage.getImageName(),
                    colorType = activity.spec.colorType!!,
                    cropFlag = CropImage.getCropFlag(),
                    email = if (activity.shouldSendFrontImage()) email else null,
                    frontAddress = if (activity.shouldSendBackImage()) email else null
                )
            } else {
                CutOrderRequest(
                    imagePath = CropImage.getImagePath(),
                    imageName = CropImage.getImageName(),
                    spec = activity.spec,
                    cropFlag = CropImage.getCropFlag(),
                    email = if (activity.shouldSendFrontImage()) email else null,
                    frontAddress = if (activity.shouldSendBackImage()) email else null
                )
            }
        } else {
            CutOrderRequest(
                imagePath = CropImage.getImagePath(),
                imageName = CropImage.getImageName(),
                spec = activity.spec,
                cropFlag = CropImage.getCropFlag(),
                email = if (activity.shouldSendFrontImage()) email else null,
                frontAddress = if (activity.shouldSendBackImage()) email else null
            )
        }
        presenterInstance.submitCutOrder(request)
    }
}
