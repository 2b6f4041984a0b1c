package com.cymezo.idpicture.ui.activity.main

import com.donkingliang.imageselector.utils.b_2
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.EditBcImages

class CameraPickAction(private val fragment: MainPhotoFragment) : () -> Unit {
    private fun pickFromCamera() {
        // 1 marks a camera pick. GalleryPickAction sets 0 and otherwise runs the same steps.
        fragment.pickSource = 1
        // Edit state and the crop cache are cleared before a new pick starts.
        EditBcImages.reset()
        CropImage.clearCache()
        b_2.晚()
            .晚晩晩(true)
            .晚晚晚(true)
            .晚(false)
            .晚晚晩(fragment, 29)
    }

    override fun invoke() = pickFromCamera()
}
