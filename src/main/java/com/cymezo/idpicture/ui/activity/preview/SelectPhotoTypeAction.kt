/*
 * Callback that sets the activity's photo type to 1 whenever it is invoked.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * 将 photoType 置为 1。
 */
class SelectPhotoTypeAction(private val activity: BasePreviewActivity) : () -> Unit {
    fun selectType() {
        activity.setPhotoType(1)
    }

    override fun invoke() = selectType()
}
