/*
 * Appends one activity-built Uri per file to the activity's uris list, then shares the whole list.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.AppUtil
import java.io.File

/**
 * 通过页面的辅助方法生成Uri后分享多个文件
 */
class ShareFilesViaHelperTask(private val files: Array<File>, private val activity: OrderBatchDetailActivity) : () -> Unit {

    override operator fun invoke() = shareFilesWithHelper()

    private fun shareFilesWithHelper() {
        files.forEach { file ->
            activity.uris.add(activity.toShareUri(activity, file)!!)
        }
        AppUtil.shareImagesToWeChat(activity.uris, activity)
    }
}
