/*
 * Turns each image file into a URI through the activity, appending it to imageUris, then passes
 * that list to AppUtil.shareImagesToWeChat.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.AppUtil
import java.io.File

internal class ShareFilesAction(
    private val filesArr: Array<File>,
    private val activity: OrderBatchDetailActivity
) :
    () -> Unit {
    override fun invoke() {
        for (eachImage in filesArr) {
            // The !! throws if any URI is null, so nothing is shared.
            activity.imageUris.add(activity.getFileUri(activity, eachImage)!!)
        }
        AppUtil.shareImagesToWeChat(
            activity.imageUris,
            activity
        )
    }
}
