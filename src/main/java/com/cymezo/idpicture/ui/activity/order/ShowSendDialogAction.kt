/*
 * Starts sending an order's photos. It records the click, sets the activity to step 2 and lists
 * the order's high or standard folder under the app root. It then picks a dialog by file count.
 * The array is passed by reference to SendImagesAction, which reads it when its button is pressed.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.recordClick
import java.io.File
import kotlin.jvm.internal.Ref

class ShowSendDialogAction(private val activity: OrderTuringDetailActivity, private val highRes: Boolean) :
    () -> Unit {
    override fun invoke() {
        showSendDialog()
    }

    fun showSendDialog() {
        recordClick("195")
        OrderTuringDetailActivity.setStep(activity, 2)
        val fileArray: Ref.ObjectRef<Array<File>?> = Ref.ObjectRef()
        fileArray.element = File(
            File(
                AppPaths.ROOT_DIR,
                activity.order.orderNo
            ), if (highRes) {
                activity.getString(R.string.high)
            } else {
                activity.getString(R.string.standard)
            }
        ).listFiles()
        // Cleared before any dialog is shown, so SendImagesAction fills an empty list instead of
        // adding to URIs from an earlier send.
        activity.imageUris.clear()
        // listFiles returns null when the folder is missing or cannot be read; both null and empty
        // lead to the error.
        if (fileArray.element.isNullOrEmpty()) {
            OrderTuringDetailActivity.showNoFilesError(activity)
        } else if (fileArray.element!!.size >= 9) {
            // Nine or more files: only the zip is offered
            TwoButtonAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.hint))
                .setMessage(activity.getString(R.string.zip_send_tip))
                .setPositiveButton(
                    activity.getString(R.string.confirm),
                    TuringShareZipAction(
                        highRes,
                        activity
                    )
                )
                .create().show()
        } else {
            // Fewer than nine files (for example, 8) land here, and the user chooses between
            // single images and the zip.
            TwoButtonAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.hint))
                .setMessage(activity.getString(R.string.zip_send_tip_1))
                .setPositiveButton(
                    activity.getString(R.string.send_img),
                    SendImagesAction(
                        fileArray,
                        activity
                    )
                )
                .setNegativeButton(
                    activity.getString(R.string.send_zip),
                    SendZipAction(
                        highRes,
                        activity
                    )
                )
                .create().show()
        }
    }
}
