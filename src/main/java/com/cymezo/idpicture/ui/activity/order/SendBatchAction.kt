/*
 * Starts sending an order batch: lists the order's saved images in the folder chosen by flag, then
 * shows a dialog leading to sharing either the images or a zip archive. An empty or missing folder
 * shows the no-data page instead.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.recordClick
import java.io.File

internal class SendBatchAction(private val activity: OrderBatchDetailActivity, private val flag: Boolean) : () -> Unit {
    override fun invoke() {
        recordClick("195")
        activity.shareMode = 2
        // listFiles returns null if the directory is missing or unreadable; flag true picks the 高清
        // subfolder, false the 标准 one.
        val filesArr = File(
            File(AppPaths.ROOT_DIR, activity.order.orderNo),
            if (flag) "高清" else "标准"
        ).listFiles()
        // Cleared first so ShareFilesAction fills it with URIs from this folder only.
        activity.imageUris.clear()
        if (filesArr == null || filesArr.isEmpty()) {
            activity.showNullDataPage()
        } else {
            // Nine or more images are only offered as a single archive
            if (filesArr.size >= 9) {
                TwoButtonAlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("当前图片超过9张，将打包为压缩包发送，请下载压缩包后解压打开")
                    .setPositiveButton("确定", ShareZipAction(activity, flag))
                    .create()
                    .show()
            } else {
                // For example, with 5 files, the positive button shares each image and the
                // negative button shares the zip.
                TwoButtonAlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("当前图片小于9张，如需无损提取建议发送压缩包进行解压后使用")
                    .setPositiveButton("发送图片", ShareFilesAction(filesArr, activity))
                    .setNegativeButton("发送压缩包", ShareZipCopyAction(activity, flag))
                    .create()
                    .show()
            }
        }
    }
}
