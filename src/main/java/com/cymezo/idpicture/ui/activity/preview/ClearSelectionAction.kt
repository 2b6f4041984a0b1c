/*
 * Callback that resets the activity's photo state to 0 when invoked.
 */
package com.cymezo.idpicture.ui.activity.preview

internal class ClearSelectionAction(private val activity: TuringNewPreviewActivity) : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        activity.setPhotoState(0)
    }
}
