/*
 * Converts each file to a shareable Uri, appends it to the activity's uris list, then passes that
 * whole list to AppUtil.shareImagesToQqChooser.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.AppUtil
import java.io.File

/**
 * 分享多个文件任务
 */
class ShareFilesTask(private val files: Array<File>, private val activity: OrderBatchDetailActivity) : () -> Unit {

    override operator fun invoke() = shareFiles()

    private fun shareFiles() {
        files.forEach { file ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val uri = FileProvider.getUriForFile(
                    activity, "com.elvera.mugshot.provider", File(file.path))
                activity.uris.add(uri)
            } else {
                activity.uris.add(Uri.fromFile(file))
            }
        }
        AppUtil.shareImagesToQqChooser(activity.uris, activity)
    }
}
