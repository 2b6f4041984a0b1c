/*
 * Callback that asks the activity to refresh its photo, passing 1.
 */
package com.cymezo.idpicture.ui.activity.preview

internal class ReloadPhotoAction(private val activity: ChangeSavePhotoActivity) : () -> Unit {
    override fun invoke() {
        activity.refreshPhoto(1)
    }
}
