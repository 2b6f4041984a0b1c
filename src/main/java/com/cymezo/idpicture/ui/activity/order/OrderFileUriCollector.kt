/*
 * Rebuilds the activity's shared shareUris list from the files currently held in filesRef and
 * sends all of them to AppUtil.shareImagesToWeChat.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.AppUtil

import java.io.File

import kotlin.jvm.internal.Ref

class OrderFileUriCollector(private val filesRef: Ref.ObjectRef<Array<File>>, private val activity: OrderDetailActivity) : () -> Unit {
    override fun invoke() {
        collectUris()
    }

    fun collectUris() {
        // Clearing the list first stops repeated invocations from stacking up old Uris.
        activity.shareUris.clear()
        for (file in filesRef.element) {
            activity.shareUris.add(activity.getFileUri(activity, file)!!)
        }
        AppUtil.shareImagesToWeChat(activity.shareUris, activity)
    }
}
