package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.CutOrderRequest
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.order.OrderDetailActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * Shows what a photo tool made (CropImage.result) for the spec in "SPEC"; saving uploads it and
 * orders it (orders/cut), then goes to payment, or to the order when it is already paid.
 */
class ChangeSavePhotoActivity : ActionBarActivity() {

    lateinit var spec: PhotoSpec

    override fun getLayoutId() = R.layout.activity_change_save_photo

    override fun initData() {
        spec = intent.getParcelableExtra("SPEC")!!
        val result = CropImage.result!!
        setTitleText(spec.name)
        findViewById<ImageView>(R.id.photo).setImageBitmap(result)
        findViewById<TextView>(R.id.sizeText).text = getString(R.string.photo_tool_size, result.width, result.height)
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.btnSave).setOnThrottledClickListener { save() }
    }

    private fun save() {
        showLoading(getString(R.string.photo_tool_working), false)
        disposable.add(networkService.ossUpload().map(ResponseBodyMapper())
            .map {
                OssUploader.upload(it.origin.uploadUrl!!, FileUtil.bitmapToPngBytes(CropImage.result!!), null, it.origin.objectKey).close()
                it.origin.objectKey
            }
            .flatMap { key ->
                networkService.CropOrder(CutOrderRequest(imagePath = key, imageName = key.substringAfterLast('/'), spec = spec,
                    cropFlag = CropImage.getCropFlag())).map(ResponseBodyMapper())
            }
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnTerminate { dismissLoading() }
            .subscribe({
                if (it.order.isPaid) {
                    startIntent(Intent(this, OrderDetailActivity::class.java).putExtra("order_id", it.order.orderId))
                } else {
                    PayLauncher.launch(this, 1, it.order.orderId)
                }
            }, { Toasts.showError(it) }))
    }
}
