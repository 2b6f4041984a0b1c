/*
 * Confirming a cut saves both the result and the file for the given flag, records a click only
 * when local images are in use, then marks the cut finished and ends it; cancel and dismiss do
 * nothing.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.view.maskEdit.CutCallback

class PictureEditSaveCallback(
    private val activity: PictureEditActivity,
    private val flag: Boolean
) : CutCallback {

    override fun onResultConfirmed(imageResult: ImageResult) {
        activity.saveCutResult(flag)
        activity.saveCutFile(flag)

        if (NewImages.useLocal) {
            recordClick("269")
        }

        activity.setCutFinished(true)
        activity.finishCut()
    }

    override fun onCancel() {}

    override fun onDismiss() {}
}
