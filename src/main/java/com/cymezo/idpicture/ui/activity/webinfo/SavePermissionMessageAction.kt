/*
 * Zero-argument action that looks up the save-photo permission string resource and shows it
 * through the given activity's showMessage.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import com.cymezo.idpicture.R

internal class SavePermissionMessageAction(
    private val activity: PhotoWebActivity
) : () -> Unit {
    override fun invoke() {
        showSavePermissionMessage()
    }

    private fun showSavePermissionMessage() {
        val message = activity.getString(R.string.permission_save_photo)
        activity.showMessage(message)
    }

}
