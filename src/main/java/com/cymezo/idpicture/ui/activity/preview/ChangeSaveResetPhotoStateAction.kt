/*
 * Callback that asks the activity to reset its photo state, passing 0.
 */
package com.cymezo.idpicture.ui.activity.preview

internal class ChangeSaveResetPhotoStateAction(private val activity: ChangeSavePhotoActivity) : () -> Unit {
    override fun invoke() {
        activity.resetPhotoState(0)
    }
}
