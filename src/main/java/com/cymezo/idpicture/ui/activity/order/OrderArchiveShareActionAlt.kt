/*
 * Picks the same zip archive as the QQ share action and sends its Uri to
 * AppUtil.shareImageToWeChat. When isHighRes is false, the standard suffix is used whatever the
 * order type. When it is true, a "cartoon" type selects the cartoon suffix and every other type
 * selects the high one. For example, orderNo "A7" with isHighRes false gives filesDir/A7, then the
 * standard string, then ".zip". Each invoke reads the activity's current order and filesDir.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil

import java.io.File

/**
 * Same archive choice as OrderArchiveShareAction, but the result goes to
 * AppUtil.shareImageToWeChat instead of AppUtil.shareFileToQq.
 */
class OrderArchiveShareActionAlt(private val isHighRes: Boolean, private val activity: OrderDetailActivity) : () -> Unit {
    override fun invoke() {
        shareArchive()
    }

    fun shareArchive() {
        val localFileUri = if (isHighRes) {
            // A null type fails the first test, so it never reaches the string comparison and ends
            // up with the high archive.
            if ((activity.order.type != null) && (activity.order.type == "cartoon")) {
                // On API 24 and above, FileProvider wraps the file and throws
                // IllegalArgumentException if filesDir is not among its configured paths; older
                // versions get a plain file Uri.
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
        AppUtil.shareImageToWeChat(localFileUri, activity)
    }
}
