/*
 * Reacts to mask-cut callbacks from cloth editing and keeps its state in NewImages and the
 * activity. onImageResult stores the result as the front or back image depending on the edit mode.
 * It marks the picture as edited and clears one pair of cached dressed bitmaps, chosen by
 * useLocal. onDone restores or clears the cloth selection and redraws the cloth from the
 * activity's cloth result.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.view.ClothView
import com.cymezo.idpicture.view.maskEdit.CutCallback

/**
 * 换装相关监听器
 */
class ClothEditListener(
    private val activity: PictureEditActivity
) : CutCallback {
    override fun onDone() {
        // Without an earlier cloth the selection is cleared and the switch reset; otherwise the
        // earlier cloth is selected again. The cloth is redrawn in both cases.
        if (activity.getClothAdapter().preselectPosition() == -1) {
            activity.getClothAdapter().cancelPreselect()
            activity.findViewById<ClothView>(R.id.clothSwitch).reset()
        } else {
            activity.getClothAdapter().confirmPreselect()
        }
        PictureEditActivity.refreshCloth(activity, PictureEditActivity.getClothResult(activity))
    }

    override fun onCancel() {}

    /**
     * Edit mode 0 stores the result as the front image; any other value stores it as the back
     * image.
     */
    override fun onImageResult(imageResult: ImageResult) {
        if (PictureEditActivity.getEditMode(activity) == 0) {
            NewImages.setFrontResult(imageResult)
        } else {
            NewImages.setBackResult(imageResult)
        }
        NewImages.markEdited(true)
        // The click is recorded only when this is not the first submit.
        if (!PictureEditActivity.isFirstSubmit(activity)) recordClick("228")
        PictureEditActivity.setEdited(activity, true)
        // With useLocal on, the suited front and back are set to null; with it off, the cloth
        // front and the other cloth bitmap are. The other pair is left as it is.
        if (NewImages.useLocal) {
            NewImages.setSuitedFront(null)
            NewImages.setSuitedBack(null)
        } else {
            NewImages.setClothFront(null)
            NewImages.setClouthTurinBitmap(null)
        }
    }
}
