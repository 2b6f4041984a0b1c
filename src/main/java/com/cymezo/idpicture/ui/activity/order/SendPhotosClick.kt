/*
 * Decides how an order's photos are sent, reading the folder ROOT_DIR/<orderId>/ with the high-res
 * or standard subfolder name. Nine or more files, exactly 9 included, prompt for a zip share only.
 * One to eight files offer a choice between loose images and a zip. A missing or empty folder
 * falls back to sending email.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.recordClick
import java.io.File

/**
 * 点击发送图片回调
 */
internal class SendPhotosClick(private val activity: OrderBatchDetailActivity,
                               private val highRes: Boolean) : () -> Unit {
    override fun invoke() {
        recordClick("196")
        activity.setSendProgress(1)
        val orderId = activity.order.orderId
        val dirName = if (highRes) "高清" else "标准"
        val dir = File(File(AppPaths.ROOT_DIR, orderId.toString()), dirName)
        // Null if the folder is missing, which the check below treats like an empty folder.
        val files = dir.listFiles()
        // Cleared before any dialog opens, so ShareFilesCallback fills a fresh list instead of
        // adding to URIs left from an earlier send.
        activity.selectedUris.clear()
        if (files != null && files.isNotEmpty()) {
            if (files.size >= 9) {

                TwoButtonAlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("当前图片超过9张，将打包为压缩包发送，请下载压缩包后解压打开")
                    .setPositiveButton("确定", ShareHighResZipCallback(highRes, activity))
                    .create()
                    .show()
            } else {
                TwoButtonAlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("当前图片小于9张，如需无损提取建议发送压缩包进行解压后使用")
                    .setPositiveButton("发送图片", ShareFilesCallback(files, activity))
                    .setNegativeButton("发送压缩包", ShareStandardZipCallback(highRes, activity))
                    .create()
                    .show()

            }
        } else activity.sendEmail()
    }
}
