package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil

import java.io.File

/**
 * Used as a plain () -> Unit callback. Picks the order's zip archive for the chosen resolution
 * from filesDir and passes it to AppUtil.shareFile.
 */
class OrderArchiveShareAction(private val isHighRes: Boolean, private val activity: OrderDetailActivity) : () -> Unit {
    override fun invoke() {
        shareArchive()
    }

    fun shareArchive() {
        // Archive name is orderNo, then a localized suffix string, then ".zip". For example,
        // orderNo "A1" at high resolution gives "A1" + R.string.high + ".zip".
        val localFileUri = if (isHighRes) {
            // Only high-resolution orders check for cartoon. A null or any other type uses the
            // high archive.
            if ((activity.order.type != null) && (activity.order.type == "cartoon")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        activity, "com.elvera.mugshot.provider", File(
                            activity.filesDir.path, "${activity.order.orderNo}${activity.getString(R.string.cartoon)}.zip"
                        )
                    )
                } else {
                    Uri.fromFile(File(activity.filesDir.path, "${activity.order.orderNo}${activity.getString(R.string.cartoon)}.zip"))
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        activity, "com.elvera.mugshot.provider", File(
                            activity.filesDir.path, "${activity.order.orderNo}${activity.getString(R.string.high)}.zip"
                        )
                    )
                } else {
                    Uri.fromFile(File(activity.filesDir.path, "${activity.order.orderNo}${activity.getString(R.string.high)}.zip"))
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    activity, "com.elvera.mugshot.provider", File(
                        activity.filesDir.path, "${activity.order.orderNo}${activity.getString(R.string.standard)}.zip"
                    )
                )
            } else {
                Uri.fromFile(File(activity.filesDir.path, "${activity.order.orderNo}${activity.getString(R.string.standard)}.zip"))
            }
        }
        AppUtil.shareFileToQq(localFileUri, activity)
    }
}
