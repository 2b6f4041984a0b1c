/*
 * Screen for activity_new_information, drawn edge to edge under a fully transparent status bar
 * with dark status bar icons.
 */
package com.cymezo.idpicture.ui.activity.information

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity

class InformationActivity : ActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        // Lets content extend beneath the status bar and requests dark icons on it.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The transparent color shows because system bar backgrounds are drawn and translucency is
        // cleared above.
        window.statusBarColor = Color.argb(0, 0, 0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_information
    }

}
