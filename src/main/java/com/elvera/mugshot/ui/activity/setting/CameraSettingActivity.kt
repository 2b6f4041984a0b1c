/*
 * Hosts CameraSettingFragment in the layout's content container through a fragment replace
 * transaction, then sets the action-bar title from the camera_settings string resource.
 */
package com.elvera.mugshot.ui.activity.setting

import android.os.Bundle
import com.elvera.mugshot.R
import com.elvera.mugshot.ui.ActionBarActivity

class CameraSettingActivity : ActionBarActivity() {
    override fun getContentViewId(): Int = R.layout.activity_camera_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportFragmentManager.beginTransaction().replace(R.id.content, CameraSettingFragment()).commit()
        setActionBarTitle(getString(R.string.camera_settings))

    }
}
