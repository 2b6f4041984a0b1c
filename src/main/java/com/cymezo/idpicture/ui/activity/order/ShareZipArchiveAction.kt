/*
 * Shares an order's zip archive to WeChat, reading the quality flag from the activity each time it
 * runs. The zip is looked up in filesDir, named by the order number followed by the quality suffix
 * string and ".zip".
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import java.io.File

internal class ShareZipArchiveAction(private val activity: OrderDetailActivity) : () -> Unit {

    override operator fun invoke() {
        val isHighQuality = activity.isHighQuality
        val suffixId = if (isHighQuality) {
            if (activity.order.type == "cartoon") {
                R.string.cartoon
            } else {
                R.string.high
            }
        } else {
            R.string.standard
        }

        val path = activity.filesDir.path

        val fileNameWithoutSuffix = activity.order.orderNo + activity.getString(suffixId)

        // From Android N, file URIs handed to other apps throw, so a FileProvider content URI is
        // built; its authority must match a declared provider.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                activity, "com.elvera.mugshot.provider",
                File(path, "$fileNameWithoutSuffix.zip"),
            )
        } else {
            Uri.fromFile(File(path, "$fileNameWithoutSuffix.zip"))
        }

        AppUtil.shareImageToWeChat(uri, activity)
    }

}
