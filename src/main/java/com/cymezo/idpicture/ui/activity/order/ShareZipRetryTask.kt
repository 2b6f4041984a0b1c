/*
 * Shares one order zip from the app's internal files directory, choosing the standard or
 * high-quality file by highQuality, through AppUtil.shareImageToWeChat.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.AppUtil
import java.io.File

/**
 * 分享订单zip文件任务（高清或标准）
 */
class ShareZipRetryTask(private val highQuality: Boolean, private val activity: OrderBatchDetailActivity) : () -> Unit {

    override operator fun invoke() = shareZip()

    private fun shareZip() {
        val path = activity.filesDir.path
        // A FileProvider content Uri is used on API 24 and above, and a plain file Uri below that.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The name is the orderId plus a quality suffix; for example, order 123 with
            // highQuality false gives "123标准.zip".
            val name = "${activity.order.orderId}${if (highQuality) "高清" else "标准"}.zip"
            FileProvider.getUriForFile(
                activity, "com.elvera.mugshot.provider", File(path, name))
        } else {
            val name = "${activity.order.orderId}${if (highQuality) "高清" else "标准"}.zip"
            Uri.fromFile(File(path, name))
        }
        AppUtil.shareImageToWeChat(uri, activity)
    }
}
