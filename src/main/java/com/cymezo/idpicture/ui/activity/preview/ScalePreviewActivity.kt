/*
 * Shows NewImages.currentBitmap full screen in a zoomable PhotoView under a transparent status
 * bar. Tapping outside the photo or pressing back closes the activity with finishAfterTransition,
 * so any shared-element exit transition plays. Views are fetched through a cache keyed by id.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.github.chrisbanes.photoview.PhotoView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.util.NewImages

class ScalePreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw the content behind a transparent status bar with dark status bar icons
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        // The status bar color set below only takes effect when this flag is on and the
        // translucent flag is off.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.argb(0, 0, 0, 0)

        (findCachedView(R.id.photoview)as PhotoView).setImageBitmap(NewImages.currentBitmap)
        (findCachedView(R.id.photoview)as PhotoView).setOnOutsidePhotoTapListener {
            this@ScalePreviewActivity.finishAfterTransition()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scale_preview
    }

    @JvmField
    var viewCache: MutableMap<Int,View> = mutableMapOf()

    fun clearViewCache()
    {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View?
    {
        var view = viewCache[id]
        if (view == null)
        {
            view = findViewById(id)
            // Null results are not stored, so an id with no matching view is searched again on
            // each call.
            if (view != null)
            {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onBackPressed() {
        finishAfterTransition()
    }
}
