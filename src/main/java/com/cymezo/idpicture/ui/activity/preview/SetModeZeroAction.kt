/*
 * Invoking it calls setEditMode, not setPreviewMode, on the activity with 0.
 */
package com.cymezo.idpicture.ui.activity.preview

class SetModeZeroAction(private val activity: EditSavePhotoActivity) : () -> Unit {
    override fun invoke() = run { EditSavePhotoActivity.setEditMode(activity, 0) }
}
