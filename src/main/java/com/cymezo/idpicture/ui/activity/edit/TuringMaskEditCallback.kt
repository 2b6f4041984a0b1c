/*
 * Confirming settles the adapter's pending preselection and rebuilds the preview; saving switches
 * to local images and refreshes the cloth view; dismiss does nothing.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.view.ClothView
import com.cymezo.idpicture.view.maskEdit.ActionCallback

/**
 * mask 编辑回调
 */
class TuringMaskEditCallback(
    private val activity: TuringEditActivity
) : ActionCallback {

    override fun onConfirm() {
        with(activity) {
            // Position -1 cancels the preselection and resets the cloth switch rather than
            // confirming anything.
            when (adapter.preselectPosition()) {
                -1 -> {
                    adapter.cancelPreselect()
                    findViewById<ClothView>(R.id.clothSwitch).reset()
                }
                else -> adapter.confirmPreselect()
            }

            // The preview is rebuilt after both branches, so it matches the adapter's final
            // selection.
            updatePreview(buildPreview())
        }
    }

    override fun onSave() {
        NewImages.useLocal = true
        activity.refreshClothView(true)
    }

    override fun onDismiss() = Unit
}
