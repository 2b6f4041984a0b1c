/*
 * Test screen that adds a ZoomImageView showing the launcher icon to the rl layout and lets
 * button2 switch the view's isFocusableDrawRect flag through setOnThrottledClickListener.
 */
package com.cymezo.idpicture.ui.activity.background

import android.os.Bundle
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.ZoomImageView

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        val zoomImageView = ZoomImageView(this).apply {
            this.setImageResource(R.drawable.ic_launcher)

        }
        // WRAP_CONTENT makes the RelativeLayout size the view to its own measured size.
        val params = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        // All three touch callbacks are left empty and do nothing.
        zoomImageView.setZoomTextViewInterface(object : ZoomImageView.ZoomTextViewInterface {
            override fun onTouched(view: ZoomImageView?) {

            }

            override fun onTopLeftTouch(view: ZoomImageView?) {

            }

            override fun onTopRightTouch(view: ZoomImageView?) {

            }
        })
        // The view is added in code after setContentView, so rl must exist in activity_test;
        // otherwise findViewById returns null and addView throws.
        findViewById<RelativeLayout>(R.id.rl).addView(zoomImageView, params)

        findViewById<Button>(R.id.button2).setOnThrottledClickListener {
            // Reads the current flag and sets its opposite, so each accepted click flips it.
            zoomImageView.setIsFocusableDrawRect(
                !zoomImageView.isFocusableDrawRect()
            )
        }
    }
}
