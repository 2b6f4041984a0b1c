/*
 * Zero-argument action that sets the activity's save state to 1.
 */
package com.cymezo.idpicture.ui.activity.preview

internal class OneStateAction(private val activity: CartoonSaveActivity) : () -> Unit {
    override fun invoke() {
        activity.setSaveState(1)
    }
}
