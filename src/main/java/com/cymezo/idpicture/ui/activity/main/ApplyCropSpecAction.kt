/*
 * Wraps one fixed PhotoSpec as a no-argument callback that, when invoked, has the fragment apply
 * that crop spec.
 */
package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.bean.photo.PhotoSpec

class ApplyCropSpecAction(private val fragment: MainPhotoFragment,
                          private val spec: PhotoSpec) : () -> Unit {
    private fun applyCropSpec() {
        fragment.applyCropSpec(spec, 1)
    }

    override fun invoke() = applyCropSpec()
}
