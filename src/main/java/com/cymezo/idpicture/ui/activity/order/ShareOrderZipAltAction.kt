/*
 * Resolves a single zip archive for the current order under activity.filesDir, turns it into a
 * shareable URI and hands that URI to AppUtil.shareFileToQq. The archive name joins the order id,
 * a string resource suffix and .zip. The suffix is chosen first by highQuality and then, for high
 * quality only, by order type. FileProvider or a file URI is used depending on the SDK level.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import java.io.File

internal class ShareOrderZipAltAction(
    private val highQuality: Boolean,
    private val activity: OrderDetailActivity
) : () -> Unit {
    override fun invoke() {
        // Android N and later need a content:// URI from the FileProvider
        val fileUri = if (highQuality) {
            // A type of exactly "cartoon" picks R.string.cartoon; null or any other type drops to
            // R.string.high, so order 7 with a null type yields 7, then the high string, then
            // .zip.
            if (activity.order.type != null && activity.order.type == "cartoon") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        activity,
                        "com.elvera.mugshot.provider",
                        File(
                            activity.filesDir.path,
                            activity.order.orderId.toString() + activity.getString(R.string.cartoon) + ".zip"
                        )
                    )
                } else {
                    Uri.fromFile(
                        File(
                            activity.filesDir.path,
                            activity.order.orderId.toString() + activity.getString(R.string.cartoon) + ".zip"
                        )
                    )
                }
            } else {
                // Non-cartoon high-quality orders share the archive named with R.string.high.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        activity,
                        "com.elvera.mugshot.provider",
                        File(
                            activity.filesDir.path,
                            activity.order.orderId.toString() + activity.getString(R.string.high) + ".zip"
                        )
                    )
                } else {
                    Uri.fromFile(
                        File(
                            activity.filesDir.path,
                            activity.order.orderId.toString() + activity.getString(R.string.high) + ".zip"
                        )
                    )
                }
            }

        } else {
            // When highQuality is false the type is not consulted and R.string.standard is always
            // the suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    activity,
                    "com.elvera.mugshot.provider",
                    File(
                        activity.filesDir.path,
                        activity.order.orderId.toString() + activity.getString(R.string.standard) + ".zip"
                    )
                )
            } else {
                Uri.fromFile(
                    File(
                        activity.filesDir.path,
                        activity.order.orderId.toString() + activity.getString(R.string.standard) + ".zip"
                    )
                )
            }
        }
        // Each branch yields exactly one URI, so one archive is shared per call.
        AppUtil.shareFileToQq(fileUri, activity)
    }
}
