package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.bean.photo.CutOrderRequest
import com.cymezo.idpicture.util.CropImage

/**
 * Submits a cut order for the cropped images; the received text goes into the phone or e-mail field.
 * A non-zero kind on the spec is sent by itself, otherwise the whole spec is sent.
 */
internal class SubmitCutOrderWithSpecAction(private val activity: ChangeSavePhotoActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        // With no cutOrderPresenter the request is never built and the input text is dropped.
        activity.cutOrderPresenter?.submitCutOrder(
            if (activity.spec.kind != 0 && activity.spec.kind != null) {
                // The !! follows the null check just made; a kind of 0 or null goes to the spec_id
                // branch instead.
                CutOrderRequest(
                    front_image = CropImage.firstCropImage(),
                    back_image = CropImage.secondCropImage(),
                    kind_id = activity.spec.kind!!,
                    double_sided = CropImage.isFlagged(),
                    phone = if (activity.needsMobile()) it else null,
                    email = if (activity.needsEmail()) it else null,
                )
            } else {
                // When both needsMobile and needsEmail are true, phone and email get the same
                // text.
                CutOrderRequest(
                    front_image = CropImage.firstCropImage(),
                    back_image = CropImage.secondCropImage(),
                    spec_id = activity.spec,
                    double_sided = CropImage.isFlagged(),
                    phone = if (activity.needsMobile()) it else null,
                    email = if (activity.needsEmail()) it else null,
                )
            }
        )
    }
}
