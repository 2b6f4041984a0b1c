/*
 * Receives a cut result and stores it in NewImages, as the front image when the edit mode is 0 and
 * as the back image otherwise. onDone and onCancel do nothing. Unlike ClothEditListener, it marks
 * nothing as edited and clears no cached bitmaps.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.view.maskEdit.CutCallback

/**
 * 保存图片监听器
 */
class ImageSaveListener(private val activity: PictureEditActivity) : CutCallback {
    override fun onDone() {
    }

    override fun onImageResult(imageResult: ImageResult) {
        if (PictureEditActivity.getEditMode(activity) == 0) {
            NewImages.setFrontResult(imageResult)
        } else {
            NewImages.setBackResult(imageResult)
        }
    }

    override fun onCancel() {
    }
}
