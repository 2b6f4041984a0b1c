/*
 * Builds a Uri for one of the order's zip archives in filesDir and hands it to
 * AppUtil.shareImageToWeChat, the same way OrderArchiveShareActionAlt does. Invoking the object
 * runs shareArchive once. Nothing is cached, so every call rebuilds the file name from the
 * activity's current order. The archive name is orderNo, then the localized cartoon, high or
 * standard string, then ".zip".
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil

import java.io.File

class OrderArchiveShareActionCopy(private val isHighRes: Boolean, private val activity: OrderDetailActivity) : () -> Unit {
    override fun invoke() {
        shareArchive()
    }

    fun shareArchive() {
        // High resolution with type "cartoon" uses the cartoon suffix. High resolution with any
        // other type, or a null type, uses high. Low resolution always uses standard.
        val localFileUri = if (isHighRes) {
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
        AppUtil.shareImageToWeChat(localFileUri, activity)
    }
}
