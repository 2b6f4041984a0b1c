/*
 * Builds a URI for the order's zip archive in the app's private files directory and shares it. The
 * highRes flag picks which resource string (high or standard) sits between the order number and
 * ".zip". The platform version picks how the URI is made.
 */
package com.cymezo.idpicture.ui.activity.order

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import java.io.File

class SendZipAction(private val highRes: Boolean, private val activity: OrderTuringDetailActivity) : () -> Unit {
    override fun invoke() {
        val uri = if (highRes) {
            // From Android 7.0 (API 24, N), a FileProvider content URI is used because plain file
            // URIs cannot be passed to other apps there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider",
                    File(activity.filesDir.path, activity.order.orderNo +activity.getString(R.string.high)+ ".zip"))
            }else{
                //android7.0以下用Uri.fromFile
                Uri.fromFile(File(activity.filesDir.path, activity.order.orderNo +activity.getString(R.string.high)+ ".zip"))
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider",
                    File(activity.filesDir.path, activity.order.orderNo+activity.getString(R.string.standard)+ ".zip"))
            }else{
                //android7.0以下用Uri.fromFile
                Uri.fromFile(File(activity.filesDir.path, activity.order.orderNo+activity.getString(R.string.standard)+ ".zip"))
            }
        }
        AppUtil.shareImageToWeChat(uri,activity)
    }
}
