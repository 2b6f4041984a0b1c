/*
 * Shares the order's zip archive to WeChat in the same way as ShareZipArchiveAction, but the
 * quality choice is fixed when the action is built. Later changes to the activity's flag therefore
 * don't affect it.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import java.io.File

internal class ShareZipFileAction(
    private val isHighQuality: Boolean,
    private val activity: OrderDetailActivity,
) : () -> Unit {

    override operator fun invoke() {
        // Cartoon only matters for high quality; standard quality always uses the standard suffix.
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

        // FileProvider throws if the file lies outside its configured paths, and below API 24 a
        // plain file URI is used instead.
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
