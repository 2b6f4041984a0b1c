/*
 * Invoking it calls setPreviewMode on the held activity with value 1.
 */
package com.cymezo.idpicture.ui.activity.preview

class SetModeOneAction(private val activity: EditSavePhotoActivity) : () -> Unit {
    override fun invoke() = run { EditSavePhotoActivity.setPreviewMode(activity, 1) }
}
