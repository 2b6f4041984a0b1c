/*
 * Zero-argument action that sets the activity's preview state to 0.
 */
package com.cymezo.idpicture.ui.activity.preview

internal class ZeroStateAction(private val activity: CartoonSaveActivity) : () -> Unit {
    override fun invoke() {
        activity.setPreviewState(0)
    }
}
