/*
 * Invoked with no arguments, it records a click, then picks an edit screen from the activity's
 * spec type. A null type shows a non-cancelable dialog and launches nothing, 1 opens
 * PictureEditActivity, and any other value opens MarriedPictureEditActivity with identical extras.
 * The exit transition is applied afterwards in every branch.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.activity.edit.MarriedPictureEditActivity
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.util.recordClick

class SpecCheckClick(private val activity: NewPreviewActivity) : () -> Unit {

    private fun proceedToEdit() {
        recordClick("072")

        val spec: PhotoSpec = activity.spec

        // A missing spec type means the spec has expired; only inform the user in that case.
        val intent = when (spec.specType) {
            null -> {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.spec_expired)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .setCancelable(false)
                    .create()
                    .show()
                // Yielding null here makes the start call below skip the launch.
                null
            }

            // For example, specType 2 falls to the else branch and opens
            // MarriedPictureEditActivity.
            1 -> Intent(activity, PictureEditActivity::class.java)
                .putExtra("select cloth", true)
                .putExtra("custom", 0)

            else -> Intent(activity, MarriedPictureEditActivity::class.java)
                .putExtra("select cloth", true)
                .putExtra("custom", 0)
        }

        if (intent != null) activity.startIntent(intent)
        // Runs even when the dialog was shown and no screen started.
        activity.applyExitTransition()
    }

    /**
     * Runs the action.
     */
    override fun invoke() {
        proceedToEdit()
    }
}
