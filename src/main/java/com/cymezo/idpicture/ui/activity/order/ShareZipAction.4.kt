/*
 * Shares the order's zip archive from the app's files directory. It chooses the archive name by
 * resolution and the kind of URI by platform version.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import java.io.File

class ShareZipAction(private val highRes: Boolean, private val activity: OrderTuringDetailActivity) : () -> Unit {
    override fun invoke() {
        // The name is orderNo() followed by the high or standard string, then ".zip".
        val uri = if (highRes) {
            // On API 24 and above, another app can read the file only through a FileProvider
            // content URI; older versions share a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider",
                    File(activity.filesDir.path, activity.order.orderNo() +activity.getString(R.string.high)+ ".zip"))
            }else{
                //android7.0以下用Uri.fromFile
                Uri.fromFile(File(activity.filesDir.path, activity.order.orderNo() +activity.getString(R.string.high)+ ".zip"))
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider",
                    File(activity.filesDir.path, activity.order.orderNo()+activity.getString(R.string.standard)+ ".zip"))
            }else{
                //android7.0以下用Uri.fromFile
                Uri.fromFile(File(activity.filesDir.path, activity.order.orderNo()+activity.getString(R.string.standard)+ ".zip"))
            }
        }
        // Whichever URI was built goes to the single-file share helper.
        AppUtil.shareImageToWeChat(uri,activity)
    }
}
