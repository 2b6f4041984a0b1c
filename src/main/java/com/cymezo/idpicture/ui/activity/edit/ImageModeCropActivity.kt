/*
 * Crops the bitmap held in EditImages to the sizes EditImages reports and stores the result back
 * there. Cancel, confirm and the back key all leave through onBackPressed.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.os.Bundle
import android.widget.ImageView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.EditImages
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.ImageCropView

class ImageModeCropActivity: ActionBarActivity() {
    //将裁剪好的图片传回去
    private var size1 = 1
    private var size2 = 1
    private fun finishWithResult() {
        val i = intent
        setResult(100, i)
        finish()
    }

    /**
     * Sets result code 100 with the unchanged launch intent before finishing, so the caller gets
     * that code on cancel, confirm and back.
     */
    override fun onBackPressed() {
        finishWithResult()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        size1 = EditImages.getLogosize1()
        size2 = EditImages.getLogosize2()

        // Both sizes must differ from 1 and a source bitmap must exist; otherwise the screen
        // closes at once and no crop is stored.
        if (size1 != 1 && size2!=1) {
            if (EditImages.getModelogocropBitmap() == null) {
                onBackPressed()
                return
            }
            findViewById<ImageView>(R.id.cancel).setOnThrottledClickListener{
                onBackPressed()
            }
            findViewById<ImageView>(R.id.confirm).setOnThrottledClickListener {
                // Replaces the stored logo bitmap with the crop, then closes.
                EditImages.setModelogoBitmap(findViewById<ImageCropView>(R.id.cropView).cropBitmap(EditImages.getModelogocropBitmap()!!))
                onBackPressed()
            }
            findViewById<ImageCropView>(R.id.cropView).setCropSize(size1, size2)
            findViewById<ImageCropView>(R.id.cropView).setImage(EditImages.getModelogocropBitmap()!!)
        }
        else onBackPressed()
    }

    override fun getLayoutId() = R.layout.activity_image_crop

}
