/*
 * Turns every file in the shared reference into a URI, appends each to the activity's list, then
 * shares that whole list.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.AppUtil
import java.io.File
import kotlin.jvm.internal.Ref

class SendImagesAction(private val objectRef: Ref.ObjectRef<Array<File>?>, private val activity: OrderTuringDetailActivity) : () -> Unit {
    override fun invoke() {
        sendImages()
    }

    fun sendImages(){
        // The reference is read at invoke time, and a null array throws.
        objectRef.element!!.forEach{
            activity.imageUris.add(activity.getFileUri(activity,it)!!)
        }
        AppUtil.shareImagesToWeChat(activity.imageUris,activity)
    }

}
