/*
 * Shares a set of image files. Each file becomes a URI, a FileProvider content URI on API 24+ and
 * a plain file URI below that. Each URI is appended to the activity's selectedUris, and the whole
 * list then goes to AppUtil's image share chooser.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.AppUtil
import java.io.File

/**
 * 分享点击散图回调
 */
internal class ShareFilesCallback(private val files: Array<File>,
                                  private val activity: OrderBatchDetailActivity) :
    () -> Unit {
    override fun invoke() {
        files.forEach { file ->
            val uri: Uri =
                if (Build.VERSION.SDK_INT >= 24)
                    FileProvider.getUriForFile(
                        activity,
                        "com.elvera.mugshot.provider",
                        File(file.path)
                    )
                else
                    Uri.fromFile(file)
            activity.selectedUris.add(uri)
        }
        // Shares everything in selectedUris, so it relies on SendPhotosClick having cleared the
        // list first.
        AppUtil.shareImagesToQqChooser(activity.selectedUris, activity)
    }

}
