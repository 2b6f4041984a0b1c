/*
 * Shares a prebuilt zip for the current order from the app's filesDir through AppUtil's
 * single-file share. The zip is named from the order id plus a high-res or standard suffix, chosen
 * by highRes.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.AppUtil
import java.io.File

/**
 * 分享高清/标准zip包回调
 */
internal class ShareHighResZipCallback(private val highRes: Boolean,
                                       private val activity: OrderBatchDetailActivity) : () -> Unit {
    override fun invoke() {
        val orderId = activity.order.orderId
        // For order id 1024 with highRes true, the shared file is filesDir/1024高清.zip.
        val highResName = "$orderId${"高清.zip"}"
        val standardResName = "$orderId${"标准.zip"}"

        val file = File(
            activity.filesDir.path,
            if (highRes) highResName else standardResName
        )
        // API 24+ needs a FileProvider content URI, because exposing a plain file URI to another
        // app throws there.
        val fileUri =
            if (Build.VERSION.SDK_INT >= 24)
                FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider", file)
            else Uri.fromFile(file)
        AppUtil.shareFileToQq(fileUri, activity)
    }
}
