/*
 * Resolves the order's high or standard zip in filesDir to a shareable URI and passes it to
 * AppUtil.shareFileUri. It differs from the WeChat zip action only in that final call.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import java.io.File

internal class ShareZipLaterAction(
    private val isHighQuality: Boolean,
    private val activity: OrderTuringDetailActivity
) : () -> Unit {
    override fun invoke() {
        val shareUri = run {

            // isHighQuality selects the R.string.high suffix, otherwise R.string.standard; the
            // name is orderNo, then suffix, then .zip.
            if (isHighQuality) {
                // API 24 and later need a FileProvider content URI, because exposing a file URI to
                // another app throws there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        activity,
                        "com.elvera.mugshot.provider",
                        File("${activity.filesDir.path}", "${OrderTuringDetailActivity.getOrder(activity).orderNo}${activity.getString(R.string.high)}.zip")
                    )
                } else {
                    Uri.fromFile(File("${activity.filesDir.path}", "${OrderTuringDetailActivity.getOrder(activity).orderNo}${activity.getString(R.string.high)}.zip"))
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        activity,
                        "com.elvera.mugshot.provider",
                        File("${activity.filesDir.path}", "${OrderTuringDetailActivity.getOrder(activity).orderNo}${activity.getString(R.string.standard)}.zip")
                    )
                } else {
                    Uri.fromFile(File("${activity.filesDir.path}", "${OrderTuringDetailActivity.getOrder(activity).orderNo}${activity.getString(R.string.standard)}.zip"))
                }
            }
        }
        // The single resolved URI goes to the generic file share path.
        AppUtil.shareFileUri(shareUri, activity)
    }
}
