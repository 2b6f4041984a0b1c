/*
 * Shows camera settings by placing a new CameraSettingFragment into the layout's holder container,
 * titling the screen, and recording a tracking event when the user goes back.
 */
package com.cymezo.idpicture.ui.activity.setting

import android.os.Bundle
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.trackEventWithDetail

class CameraSettingActivity : ActionBarActivity() {

    override fun getLayoutId(): Int = R.layout.activity_camera_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh fragment replaces whatever the holder holds on every onCreate.
        val fragment = CameraSettingFragment()
        // The holder id comes from the flavor's own resource package
        supportFragmentManager.beginTransaction().replace(com.elvera.mugshot.R.id.holder, fragment).commit()
        setTitleText(getString(R.string.camera_settings))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The event is recorded after the default back handling has run.
        trackEventWithDetail("相机设置页", "返回")
    }
}
