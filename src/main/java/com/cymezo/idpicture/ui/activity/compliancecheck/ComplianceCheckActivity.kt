/*
 * Finds an upload key, then asks the backend to check the photo with it. The key is
 * CropImage.uploadedKey when present. Otherwise ossUpload returns an upload URL and an object key,
 * the PNG bytes of CropImage.bitmap are sent to that URL, and the key is stored in CropImage so a
 * later check of the same photo skips the upload. BitmapCheck then gets the spec id, the key and
 * the backdrop, and its result fills the status line and the check list. A failure in either step
 * reaches the same error handler.
 */
package com.cymezo.idpicture.ui.activity.compliancecheck

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.BitmapCheckRespon
import com.cymezo.idpicture.bean.photo.ImageCheckResult
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.Toasts
import io.reactivex.Observable

/**
 * Checks the picked photo (CropImage) against the spec in "SPEC" on the backdrop "backdrop id":
 * the photo goes up once, the backend measures it, and each rule shows passed or failed.
 */
class ComplianceCheckActivity : ActionBarActivity() {

    override fun getLayoutId() = R.layout.activity_compliance_check

    override fun initData() {
        // The spec extra is required; without it the !! throws.
        val spec = intent.getParcelableExtra<PhotoSpec>("SPEC")!!
        // An index past the spec's backdrops gives null, which listOfNotNull turns into an empty
        // list, e.g. index 3 with two backdrops.
        val backdrop = spec.backdrops.getOrNull(intent.getIntExtra("backdrop id", 0))
        setTitleText(getString(R.string.photo_tool_check_title, spec.name))
        findViewById<ImageView>(R.id.photo).setImageBitmap(CropImage.bitmap)
        findViewById<RecyclerView>(R.id.checkList).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.checkMessage).setText(R.string.photo_tool_checking)
        val key = CropImage.uploadedKey?.let { Observable.just(it) } ?: networkService.ossUpload().map(ResponseBodyMapper()).map {
            OssUploader.upload(it.origin.uploadUrl!!, FileUtil.bitmapToPngBytes(CropImage.bitmap!!), null, it.origin.objectKey).close()
            it.origin.objectKey.also { key -> CropImage.uploadedKey = key }
        }
        disposable.add(key
            .flatMap { networkService.BitmapCheck(BitmapCheckRespon(spec.id, it, listOfNotNull(backdrop))).map(ResponseBodyMapper()) }
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ showResult(it) }, {
                // The status line shows the error message in place of the checking text.
                findViewById<TextView>(R.id.checkMessage).text = it.message
                Toasts.showError(it)
            }))
    }

    private fun showResult(result: ImageCheckResult) {
        findViewById<TextView>(R.id.checkMessage).text = result.message
        findViewById<RecyclerView>(R.id.checkList).adapter = CheckItemAdapter(this, result.items.toMutableList())
    }
}
