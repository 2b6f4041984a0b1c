/*
 * Stores the given flag in the shared NewImages.useLocal switch, then has the activity rebind its
 * actions.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.NewImages

class ApplyNewImagesAction(
    private val flag: Boolean,
    private val activity: TuringNewEditActivity
) : () -> Unit {
    override fun invoke() {
        NewImages.useLocal = flag
        activity.bindActions()
    }
}
