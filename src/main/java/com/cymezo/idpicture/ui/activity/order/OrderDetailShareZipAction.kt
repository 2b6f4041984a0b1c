/*
 * Shares one of the order's zip files from the app's files directory through
 * AppUtil.shareFileToQq. When the action runs, it picks the file from useOrderType and the order's
 * type. It then turns that file into a URI the receiving app can open.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import java.io.File

/**
 * Being a () -> Unit, the action is run by calling it like a function. It reads activity.order
 * when it runs, not when it is built.
 */
internal class OrderDetailShareZipAction(
    private val useOrderType: Boolean,
    private val activity: OrderDetailActivity,
) : () -> Unit {
    override operator fun invoke() = shareZipFile()

    private fun shareZipFile() {
        var zip: Uri? = null
        // The zip name is orderNo plus a localized suffix plus ".zip" in filesDir. Cartoon orders
        // use R.string.cartoon, other orders use R.string.high, and useOrderType false uses
        // R.string.standard.
        if (useOrderType &&
            (
                activity.order.type != null &&
                    activity.order.type == "cartoon"
            )
        ) {
            // From API 24 (N) on, a file URI given to another app raises FileUriExposedException,
            // so a FileProvider content URI is built instead. getUriForFile throws
            // IllegalArgumentException if the file's folder is not one the provider shares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zip = FileProvider.getUriForFile(
                    activity,
                    "com.elvera.mugshot.provider",
                    File(activity.filesDir.path, activity.order.orderNo + activity.getString(R
                        .string.cartoon) + ".zip"),
                )
            } else {
                // Below API 24, a plain file URI can be shared.
                zip = Uri.fromFile(
                    File(activity.filesDir.path, activity.order.orderNo + activity.getString(R
                        .string.cartoon) + ".zip"),
                )
            }
        } else if (useOrderType) {
            // Any non-cartoon type, including a null type, lands here when useOrderType is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zip = FileProvider.getUriForFile(
                    activity,
                    "com.elvera.mugshot.provider",
                    File(activity.filesDir.path, activity.order.orderNo +
                        activity.getString(R.string.high) + ".zip"),
                )
            } else {
                zip = Uri.fromFile(
                    File(activity.filesDir.path, activity.order
                        .orderNo + activity.getString(R.string.high) + ".zip"),
                )
            }
        } else {
            // With useOrderType false, the order's type is never read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zip = FileProvider.getUriForFile(
                    activity,
                    "com.elvera.mugshot.provider",
                    File(activity.filesDir.path, activity.order.orderNo +
                        activity.getString(R.string.standard) + ".zip"),
                )
            } else {
                zip = Uri.fromFile(
                    File(activity.filesDir.path, activity.order
                        .orderNo + activity.getString(R.string.standard) + ".zip"),
                )
            }
        }

        // Every branch assigns zip, so it is never null here.
        AppUtil.shareFileToQq(zip, activity)
    }
}
