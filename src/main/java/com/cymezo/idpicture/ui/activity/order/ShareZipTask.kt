/*
 * Builds a Uri for the order's standard or high-quality zip in the internal files directory, then
 * shares it through AppUtil.shareFileToQq.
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
class ShareZipTask(private val highQuality: Boolean, private val activity: OrderBatchDetailActivity) : () -> Unit {

    override operator fun invoke() = shareZip()

    private fun shareZip() {
        val path = activity.filesDir.path
        // From API 24 the file must be exposed through FileProvider; older versions accept a
        // direct file Uri.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The file name joins the orderId and a quality suffix; for example, order 7 with
            // highQuality true gives "7高清.zip".
            val name = "${activity.order.orderId}${if (highQuality) "高清" else "标准"}.zip"

            FileProvider.getUriForFile(
                activity, "com.elvera.mugshot.provider", File(path, name))
        } else {
            val name = "${activity.order.orderId}${if (highQuality) "高清" else "标准"}.zip"
            Uri.fromFile(File(path, name))
        }
        AppUtil.shareFileToQq(uri, activity)
    }
}
