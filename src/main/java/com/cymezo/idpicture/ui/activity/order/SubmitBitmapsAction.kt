/*
 * Hands the captured bitmap list to the activity's submitter; if submitter is null when invoked,
 * nothing is submitted.
 */
package com.cymezo.idpicture.ui.activity.order

import android.graphics.Bitmap

internal class SubmitBitmapsAction(
    private val activity: OrderDetailActivity,
    private val list: List<Bitmap>,
) : () -> Unit {
    override operator fun invoke() = submitBitmaps()

    private fun submitBitmaps() {
        activity.submitter?.submit(list)
    }
}
