/*
 * Opens the send dialog for an order's photos. It picks a quality subfolder, lists its files, and
 * then shows either a no-files tip or a dialog whose buttons hand off to the share actions. Each
 * invocation also sets the activity's sendStatus to 1 and empties shareUris before any dialog
 * appears.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.recordClick
import java.io.File
import kotlin.jvm.internal.Ref

internal class SendDialogAction(
    private val activity: OrderDetailActivity,
    private val isHighQuality: Boolean,
) : () -> Unit {

    override operator fun invoke() {
        recordClick("196")
        activity.sendStatus = 1
        // High quality uses the cartoon folder for cartoon orders and the high folder otherwise;
        // every folder sits under ROOT_DIR/orderNo, named by a string resource.
        val files = if (isHighQuality) {
            if (activity.order.type == "cartoon") {
                File(AppPaths.ROOT_DIR, activity.order.orderNo).let { File(it, activity.getString(R.string.cartoon)) }.listFiles()
            } else {
                File(AppPaths.ROOT_DIR, activity.order.orderNo).let { File(it, activity.getString(R.string.high)) }.listFiles()
            }
        } else {
            File(AppPaths.ROOT_DIR, activity.order.orderNo).let { File(it, activity.getString(R.string.standard)) }.listFiles()
        }

        activity.shareUris.clear()

        // listFiles returns null when the folder is missing or unreadable, so a null result and an
        // empty folder both end at the tip.
        if (files == null || files.isEmpty()) {
            activity.showNoFilesTip()
        } else {

            // With many files only the zip archive is offered
            if (files.size >= 9) {
                // Example: 9 files get this confirm-only dialog, while 8 files get the two-choice
                // dialog below.
                TwoButtonAlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.hint))
                    .setMessage(activity.getString(R.string.zip_send_tip))
                    .setPositiveButton(activity.getString(R.string.confirm), ShareOrderZipAction(isHighQuality, activity))
                    .create().show()
            } else {
                // The positive button shares the listed files, passed wrapped in a Ref.ObjectRef;
                // the negative button shares the zip instead.
                TwoButtonAlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.hint))
                    .setMessage(activity.getString(R.string.zip_send_tip_1))
                    .setPositiveButton(activity.getString(R.string.send_img), ShareFileListAction(Ref.ObjectRef<Array<File>>().apply { element = files }, activity))
                    .setNegativeButton(activity.getString(R.string.send_zip), ShareOrderZipAltAction(isHighQuality, activity))
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .create().show()
            }
        }
    }

}
