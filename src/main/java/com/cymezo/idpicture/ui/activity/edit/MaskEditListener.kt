/*
 * Mask-editor callback: done settles the pages' preselection and readjusts the adapter; an image
 * result marks the images edited and the mask saved.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.view.ClothView
import com.cymezo.idpicture.view.maskEdit.CutCallback

class MaskEditListener(private val activity: TuringNewEditActivity) : CutCallback {
    override fun onDone() {
        // Position -1 means nothing is preselected, so cancel and reset the cloth switch instead
        // of confirming.
        if (activity.pages.preselectPosition() == -1) {
            activity.pages.cancelPreselect()
            activity.findViewById<ClothView>(R.id.clothSwitch).reset()
        } else {
            activity.pages.confirmPreselect()
        }
        activity.adjustAdapter(activity.clothSelection)
    }

    override fun onImageResult(imageResult: ImageResult) {
        NewImages.markEdited(true)
        activity.setMaskSaved(true)
    }

    override fun onCancel() {}
}
