/*
 * A no-argument callback that, on each invocation, opens the host activity's permission-settings
 * dialog with the read-permission text.
 */
package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.R

class CameraPermissionToast(private val fragment: MainPhotoFragment) : () -> Unit {
    private fun showReadPermissionToast() {
        fragment.baseActivity.showPermissionSettingDialog(fragment.getString(R.string.permission_read))
    }

    override fun invoke() {
        showReadPermissionToast()
    }
}
