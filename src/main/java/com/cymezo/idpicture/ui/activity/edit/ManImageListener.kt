/*
 * CutCallback acting only on image results: it sets the number from the man's sex, then reports
 * manImage, or an empty string if null, to resultCallback.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.Man
import com.cymezo.idpicture.view.maskEdit.CutCallback

class ManImageListener(
    private val activity: TuringNewEditActivity,
    private val man: Man
) : CutCallback {
    override fun onDone() {}

    override fun onImageResult(imageResult: ImageResult) {
        activity.setNumber(man.sex)
        activity.resultCallback?.onResult(activity.manImage ?: "")
    }

    override fun onCancel() {}
}
