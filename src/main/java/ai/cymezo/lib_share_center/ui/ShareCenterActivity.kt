/*
 * Hosts the share center screen: it gives the status bar a translucent, light look, places one
 * ShareCenterFragment in the container with "showBack" set to true, and sends the back key to the
 * fragment's page history first.
 */
package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.R
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class ShareCenterActivity : AppCompatActivity() {

    private lateinit var mShareCenterFragment: ShareCenterFragment

    /**
     * Back first walks the web page history; the activity closes only when the page has no earlier
     * entry left.
     */
    override fun onBackPressed() {
        if (mShareCenterFragment.canGoBack2()) {
            mShareCenterFragment.goBack2()
        } else {
            super.onBackPressed()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_center)

        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        mShareCenterFragment = ShareCenterFragment.newInstance()

        // The arguments are set before the transaction because the fragment reads "showBack" once,
        // in onActivityCreated, and puts it in the page address.
        Bundle().apply {
            putBoolean("showBack", true)
            mShareCenterFragment.arguments = this
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, mShareCenterFragment)
                .commit()
    }
}
