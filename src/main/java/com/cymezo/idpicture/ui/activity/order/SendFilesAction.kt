/*
 * Lists one output folder under AppPaths.ROOT_DIR, chosen by the order's spec name and the quality
 * flag, and offers ways to share its files. It clears the activity's selectedFiles first. A
 * missing or empty folder shows the activity's no-files state. Otherwise the file count decides
 * between offering a choice of images or zip, and a zip-only confirmation.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.recordClick
import java.io.File

internal class SendFilesAction(
    private val activity: OrderDetailActivity,
    private val highQuality: Boolean
) : () -> Unit {

    override fun invoke() {
        recordClick("195")
        activity.setSendState(2)

        // The cartoon subfolder is used only when highQuality is true and the order type is
        // cartoon; every other high-quality order uses the high subfolder.
        val files = if (highQuality) {
            if (activity.order.type == "cartoon") {
                File(File(AppPaths.ROOT_DIR, activity.order.meta?.specName ?: ""), activity.getString(R.string.cartoon)).listFiles()
            } else {
                File(File(AppPaths.ROOT_DIR, activity.order.meta?.specName ?: ""), activity.getString(R.string.high)).listFiles()
            }
        } else {
            File(File(AppPaths.ROOT_DIR, activity.order.meta?.specName ?: ""), activity.getString(R.string.standard)).listFiles()
        }

        activity.selectedFiles.clear()

        // listFiles returns null for a missing or unreadable folder, so this check covers that
        // case as well as an empty folder.
        if (files.isNullOrEmpty()) {
            activity.showNoFiles()
        } else {
            // Example: 8 files offers sending them as images or as a zip; 9 files goes straight to
            // the zip-only dialog.
            if (files.size < 9) {
                TwoButtonAlertDialog.Builder(activity).apply {
                    setTitle(activity.getString(R.string.hint))
                    setMessage(activity.getString(R.string.zip_send_tip_1))
                    setPositiveButton(
                        activity.getString(R.string.send_img),
                        ShareFileUrisAction(files, activity)
                    )
                    setNegativeButton(
                        activity.getString(R.string.send_zip),
                        ShareZipArchiveAction(activity)
                    )
                    setCanceledOnTouchOutside(true)
                    setCancelable(true)
                }.create().show()
            } else {
                TwoButtonAlertDialog.Builder(activity).apply {
                    setTitle(activity.getString(R.string.hint))
                    setMessage(activity.getString(R.string.zip_send_tip))
                    setPositiveButton(
                        activity.getString(R.string.confirm),
                        ShareZipFileAction(highQuality, activity)
                    )
                }.create().show()
            }
        }
    }
}
