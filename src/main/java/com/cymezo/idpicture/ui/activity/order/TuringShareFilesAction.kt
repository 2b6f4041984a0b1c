/*
 * Converts each referenced file to a share URI, storing them in the activity's shareUris after
 * clearing it, and opens a QQ share chooser with the list.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.AppUtil
import java.io.File
import kotlin.jvm.internal.Ref

internal class TuringShareFilesAction(
    private val files: Ref.ObjectRef<Array<File>> ,
    private val activity: OrderTuringDetailActivity
) : () -> Unit {
    override fun invoke() {
        activity.shareUris.clear()
        files.element.forEach {
            // Content URIs from FileProvider on API 24 and later; plain file URIs before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val shareUri = FileProvider.getUriForFile(
                    activity,
                    "com.elvera.mugshot.provider",
                    File(it.path)
                )
                activity.shareUris.add(shareUri)
            } else {
                activity.shareUris.add(Uri.fromFile(it))
            }

        }
        AppUtil.shareImagesToQqChooser(activity.shareUris, activity)
    }
}
