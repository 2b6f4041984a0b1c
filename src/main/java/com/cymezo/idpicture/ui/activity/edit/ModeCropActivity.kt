/*
 * Lets the user crop the bitmap from EditNewImage over a background image, starting from a
 * rectangle passed in the launch intent, and saves the crop back to EditNewImage on confirm.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.widget.ImageView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.EditNewImage
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.ImageCropView

class ModeCropActivity : ActionBarActivity() {
    private var top: Int = 0
    private var width: Int = 0
    private var left: Int = 0
    private var height: Int = 0

    override fun initData() {
        super.initData()
        // Missing extras fall back to a 200 by 200 rectangle at left 100, top 100; setCropRect
        // takes width and height before left and top.
        top = intent.getIntExtra("top", 100)
        width = intent.getIntExtra("width", 200)
        left = intent.getIntExtra("left", 100)
        height = intent.getIntExtra("height", 200)
        findViewById<ImageCropView>(R.id.cropview).setCropRect(width, height, left, top)
        findViewById<ImageCropView>(R.id.cropview).setImage(EditNewImage.getCropBitmap()!!)
        findViewById<ImageView>(R.id.contentLayout).setImageBitmap(EditNewImage.getContentBitmap())
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(R.id.cancel).setOnThrottledClickListener() {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.confirm).setOnThrottledClickListener() {
            // Crops from the image the view already holds and finishes without setting a result;
            // cancel leaves the stored crop unchanged.
            EditNewImage.setCroppedBitmap(findViewById<ImageCropView>(R.id.cropview).cropBitmap(findViewById<ImageCropView>(R.id.cropview).image!!))
            finish()
        }

    }

    override fun getLayoutId() = R.layout.activity_mode_crop

}
