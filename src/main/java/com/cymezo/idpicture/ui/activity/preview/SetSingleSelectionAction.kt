/*
 * Callback that sets the activity's photo type to 1 when invoked.
 */
package com.cymezo.idpicture.ui.activity.preview

internal class SetSingleSelectionAction(private val activity: TuringNewPreviewActivity) : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        activity.setPhotoType(1)
    }
}
