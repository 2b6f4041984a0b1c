package com.cymezo.idpicture.ui.activity.main

import com.donkingliang.imageselector.utils.b_2
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.EditBcImages

class GalleryPickAction(private val fragment: MainPhotoFragment) : () -> Unit {
    private fun pickFromGallery() {
        // 0 marks a gallery pick. CameraPickAction sets 1 and otherwise runs the same steps.
        fragment.pickSource = 0
        // Edit state and the crop cache are cleared before a new pick starts.
        EditBcImages.reset()
        CropImage.clearCache()
        b_2.晚()
            .晚晩晩(true)
            .晚晚晚(true)
            .晚(false)
            .晚晚晩(fragment, 29)
    }

    override fun invoke() = pickFromGallery()
}
