package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.AppUtil
import java.io.File

/**
 * Shares the same archive as ShareZipAction, but through AppUtil.shareFile instead of
 * shareImageToWeChat.
 */
internal class ShareZipRetryAction(private val activity: OrderBatchDetailActivity, private val flag: Boolean) :
    () -> Unit {
    override fun invoke() {
        val zipFile = File(
            activity.filesDir.path,
            activity.order.orderNo + if (flag) "高清.zip" else "标准.zip"
        )
        // From Android 7.0 on, the archive is shared through the content provider instead of a file URI
        val zipUri: Uri? = if (Build.VERSION.SDK_INT >= 24) {
            // getUriForFile throws unless this authority and the archive's directory are
            // configured for the provider.
            FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider", zipFile)
        } else {
            Uri.fromFile(zipFile)
        }
        AppUtil.shareFileToQq(zipUri, activity)
    }
}
