/*
 * Collects share URIs for a set of files into the activity's shareUris list and sends them to
 * WeChat.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.AppUtil
import java.io.File
import kotlin.jvm.internal.Ref

internal class ShareFilesLaterAction(
    private val files: Ref.ObjectRef<Array<File>> ,
    private val activity: OrderTuringDetailActivity
) : () -> Unit {
    override fun invoke() {
        activity.shareUris.clear()
        // The Ref is read when invoked, so an array reassigned after construction is the one used.
        files.element.forEach {
            activity.shareUris.add(activity.toShareUri(activity, it)!!)
        }
        AppUtil.shareImagesToWeChat(activity.shareUris, activity)
    }
}
