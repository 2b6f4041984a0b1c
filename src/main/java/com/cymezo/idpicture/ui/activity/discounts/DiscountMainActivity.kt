/*
 * Hosts a DiscountFragment in a full-screen window with a transparent status bar and dark
 * status-bar icons. onCreate sets the window flags first and then puts the fragment in the
 * container, while BaseActivity takes the layout from getLayoutId.
 */
package com.cymezo.idpicture.ui.activity.discounts

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity

class DiscountMainActivity : BaseActivity() {

    private fun showDiscountFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view_tag, DiscountFragment(true)).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // The bar background must be drawn by the app and not be translucent for statusBarColor to
        // apply; alpha 0 makes it fully transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.statusBarColor = Color.argb(0, 0, 0, 0);
        showDiscountFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_discount_main
    }
}
