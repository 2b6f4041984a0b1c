/*
 * Maps an upload descriptor to an upload response: the bitmap kept in app settings is turned into
 * bytes and uploaded under the descriptor's origin key, and a null key or bitmap throws.
 */
package com.elvera.mugshot.ui.activity.webinfo

import com.elvera.mugshot.bean.photo.Ossupload
import com.elvera.mugshot.common.AppSettings
import com.elvera.mugshot.common.PathUtils
import com.elvera.mugshot.common.QiniuUploader
import io.reactivex.functions.Function
import okhttp3.Response

internal object OssUploadMapper : Function<Ossupload, Response> {
    override fun apply(t: Ossupload): Response {
        return QiniuUploader.upload(t.origin.key!!, PathUtils.bitmapToBytes(AppSettings.getBitmap()!!))
    }
}
