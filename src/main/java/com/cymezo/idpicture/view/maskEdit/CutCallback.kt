package com.cymezo.idpicture.view.maskEdit

import com.cymezo.idpicture.bean.ImageResult

/**
 * Result of a cut or edit of the photo; implementers override the ones they need.
 */
interface CutCallback {

    /** The edit is over, whether or not it produced a result. */
    fun onDone() {}

    /** The user cancelled. */
    fun onCancel() {}

    /** The dialog went away. */
    fun onDismiss() {}

    /** A new image came out of the cut or edit. */
    fun onImageResult(imageResult: ImageResult) {}

    /** The user confirmed the image. */
    fun onResultConfirmed(imageResult: ImageResult) {}

    /** The cut failed. */
    fun onFailure() {}
}
