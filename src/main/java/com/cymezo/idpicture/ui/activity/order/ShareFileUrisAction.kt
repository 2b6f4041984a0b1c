package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.AppUtil
import java.io.File

internal class ShareFileUrisAction(
    private val files: Array<File>,
    private val activity: OrderDetailActivity,
) : () -> Unit {

    override operator fun invoke() {
        activity.shareUris.clear()
        for (f in files) {
            // The !! throws if toShareUri returns null for any file, and then nothing is shared.
            activity.shareUris.add(activity.toShareUri(activity, f)!!)
        }

        AppUtil.shareImagesToWeChat(activity.shareUris, activity)
    }

}
