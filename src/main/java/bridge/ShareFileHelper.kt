package bridge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.tencent.mm.opensdk.constants.ConstantsAPI
import java.io.File

object ShareFileHelper {
    /**
     * Turns the file into a content uri of the app's FileProvider and lets WeChat read it, so
     * WeChat can open the file on Android 7.0 and later.
     */
    @JvmStatic
    fun getSharePath(context: Context, file: File): String {
        val authority = context.packageManager
            .getProviderInfo(ComponentName(context, FileProvider::class.java), 0).authority
        val uri = FileProvider.getUriForFile(context, authority, file)
        context.grantUriPermission(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return uri.toString()
    }
}
