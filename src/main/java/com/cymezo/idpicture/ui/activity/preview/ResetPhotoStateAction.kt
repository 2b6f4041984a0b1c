/*
 * Callback that sets the activity's photo state to 0 whenever it is invoked.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * 将 photoState 置为 0。
 */
class ResetPhotoStateAction(private val activity: BasePreviewActivity) : () -> Unit {
    fun resetState() {
        activity.setPhotoState(0)
    }

    override fun invoke() = resetState()
}
