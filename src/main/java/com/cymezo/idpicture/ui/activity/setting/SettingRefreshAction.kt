/*
 * No-argument callback that asks the held SettingActivity to refresh its page each time it runs.
 */
package com.cymezo.idpicture.ui.activity.setting

internal class SettingRefreshAction(private val activity: SettingActivity) : () -> Unit {
    override fun invoke() {
        show()
    }

    fun show() {
        with(activity) { refreshPage() }
    }
}
