/*
 * Builds a shareable URI for each file, appends them to the activity's fileUris list, then passes
 * that whole list to AppUtil.shareImagesToQqChooser in one call.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.AppUtil
import java.io.File

internal class CollectFileUrisAction(
    private val files: Array<File>,
    private val activity: OrderDetailActivity,
) : () -> Unit {
    override operator fun invoke() = collectFileUris()

    private fun collectFileUris() {
        files.forEach { file ->
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    activity, "com.elvera.mugshot.provider", File(file.path)
                )
            } else {
                Uri.fromFile(file)
            }
            activity.fileUris.add(uri)
        }
        AppUtil.shareImagesToQqChooser(activity.fileUris, activity)
    }
}
