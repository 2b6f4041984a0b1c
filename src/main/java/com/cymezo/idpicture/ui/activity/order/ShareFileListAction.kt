/*
 * Converts each file in the shared reference into a URI, appends it to the activity's shareUris
 * list, and then passes that whole list to AppUtil.shareImagesToQq.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.AppUtil
import java.io.File
import kotlin.jvm.internal.Ref

internal class ShareFileListAction(
    private val files: Ref.ObjectRef<Array<File>>,
    private val activity: OrderDetailActivity
) : () -> Unit {
    override fun invoke() {
        // The array is read from the ref when invoked, not when constructed, so later
        // reassignments of the ref are seen.
        files.element.forEach {
            // Android N and later need a content:// URI from the FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.shareUris.add(
                    FileProvider.getUriForFile(
                        activity,
                        "com.elvera.mugshot.provider", File(it.path)
                    )
                )
            } else {
                activity.shareUris.add(Uri.fromFile(it))
            }
        }
        AppUtil.shareImagesToQq(activity.shareUris, activity)
    }
}
