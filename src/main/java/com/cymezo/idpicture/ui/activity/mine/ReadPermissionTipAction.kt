/*
 * Action that asks the host activity to show its permission-settings dialog, passing the
 * read-permission string.
 */
package com.cymezo.idpicture.ui.activity.mine

import com.cymezo.idpicture.R

class ReadPermissionTipAction(private val fragment: MineFragment) : () -> Unit {

    override fun invoke() {
        fragment.run {
            baseActivity.showPermissionSettingDialog(getString(R.string.permission_read))
        }
    }
}
