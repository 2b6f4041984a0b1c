/*
 * Shares an order's photos from the high or standard subfolder of the order's directory, as the
 * high flag picks. Each run records a click, sets the activity's send state to 1 and clears its
 * image URI list before listing files; a missing or empty folder resets the send state and stops
 * there. Nine or more files get a dialog whose confirm shares only the zip, while fewer get a
 * dialog offering the images or the zip. URIs come from the file provider on API 24 and above, and
 * are plain file URIs below that.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.global.AppPaths

// Shares the order's photos: nine or more files are offered only as a zip, fewer as images or as a zip.
internal class OrderTuringDetailActivitySendAction(
    private val activity: OrderTuringDetailActivity,
    private val high: Boolean
) : () -> Unit {
    private fun onSendClicked() {
        com.cymezo.idpicture.util.recordClick("196")
        activity.setSendState(1)
        // A null order number falls back to an empty name, so the subfolder is then looked up
        // directly under the root directory.
        val orderDir = java.io.File(AppPaths.ROOT_DIR, activity.order.orderNo ?: "")
        val srcFiles: Array<java.io.File>? = if (high)
            java.io.File(orderDir, activity.getString(R.string.high)).listFiles()
        else
            java.io.File(orderDir, activity.getString(R.string.standard)).listFiles()

        // Cleared on every send so images from an earlier send are not shared again.
        activity.imageUris.clear()
        if (srcFiles.isNullOrEmpty()) {
            activity.resetSendState()
            return
        }
        // Exactly 9 files already take the zip-only path, while 8 get the choice dialog.
        if (srcFiles.size >= 9) {
            com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.hint))
                .setMessage(activity.getString(R.string.zip_send_tip))
                .setPositiveButton(activity.getString(R.string.confirm)) {
                    val zipPath = activity.filesDir.path
                    val order = activity.order
                    val zipPart = if (high) activity.getString(R.string.high) else activity.getString(R.string.standard)
                    // Example: order number 123 and a subfolder label X give 123X.zip, looked up
                    // in the app's files directory.
                    val name = "${order.orderNo}$zipPart.zip"
                    // File URIs handed to other apps fail from API 24 on, so a provider content
                    // URI is used there.
                    val zipUri = if (android.os.Build.VERSION.SDK_INT >= 24) {
                        androidx.core.content.FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider", java.io.File(zipPath, name))
                    } else {
                        android.net.Uri.fromFile(java.io.File(zipPath, name))
                    }
                    com.cymezo.idpicture.util.AppUtil.shareFileToQq(zipUri, activity)
                }
                .create().show()
        } else {
            com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.hint))
                .setMessage(activity.getString(R.string.zip_send_tip_1))
                .setPositiveButton(activity.getString(R.string.send_img)) {
                    // Adds one URI per listed file, in listFiles order, to the activity's shared
                    // list.
                    srcFiles.forEach { file ->
                        if (android.os.Build.VERSION.SDK_INT >= 24) {
                            val uri = androidx.core.content.FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider", java.io.File(file.path))
                            activity.imageUris.add(uri)
                        } else {
                            activity.imageUris.add(android.net.Uri.fromFile(file))
                        }
                    }
                    com.cymezo.idpicture.util.AppUtil.shareImagesToQqChooser(activity.imageUris, activity)
                }
                .setNegativeButton(activity.getString(R.string.send_zip)) {
                    val zipPath = activity.filesDir.path
                    val order = activity.order
                    val zipPart = if (high) activity.getString(R.string.high) else activity.getString(R.string.standard)
                    val name = "${order.orderNo}$zipPart.zip"
                    val zipUri = if (android.os.Build.VERSION.SDK_INT >= 24) {
                        androidx.core.content.FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider", java.io.File(zipPath, name))
                    } else {
                        android.net.Uri.fromFile(java.io.File(zipPath, name))
                    }
                    com.cymezo.idpicture.util.AppUtil.shareFileToQq(zipUri, activity)
                }
                .create().show()
        }
    }
    
    override fun invoke() = onSendClicked()
}
