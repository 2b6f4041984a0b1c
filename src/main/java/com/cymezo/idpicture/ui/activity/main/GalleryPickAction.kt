/*
 * When invoked, clears the earlier edit and crop state and opens a single-image selector whose
 * result returns to the fragment under request code 29.
 */
package com.cymezo.idpicture.ui.activity.main

import com.donkingliang.imageselector.utils.ImageSelector
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.EditBcImages

class GalleryPickAction(private val fragment: MainPhotoFragment) : () -> Unit {
    private fun pickFromGallery() {
        // The camera action stores 1 here instead, and this value is the only difference between
        // the two actions.
        fragment.pickSource = 0
        EditBcImages.reset()
        CropImage.clearCache()
        ImageSelector.builder()
            .useCamera(true)
            .setSingle(true)
            .canPreview(false)
            .start(fragment, 29)
    }

    override fun invoke() = pickFromGallery()
}
