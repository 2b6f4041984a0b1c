/*
 * Shows a batch of local images in a three-column grid, with a BatchUploadAdapter built from the
 * intent's image paths and target path. If the intent has no images or an empty path, the screen
 * closes at once. With two or more images, it first requests an upload count from the network
 * service and gives the result to the adapter. With a single image, the adapter gets null. A
 * failed request shows a toast and finishes the activity.
 */
package com.cymezo.idpicture.ui.activity.batchwork

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.BatchOssUpload
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.BatchImage
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.trackEventWithDetail
import kotlinx.android.synthetic.main.activity_batch_multi_process.*

class BatchMultiProcessActivity : ActionBarActivity() {

    var images = ArrayList<String>()
    var path = ""
    private var adapter: BatchUploadAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("处理中")
    }

    override fun initData() {
        // A missing extra and an empty list both end as a fresh empty list.
        images = intent.getStringArrayListExtra("imgspath")?.takeIf { it.isNotEmpty() } ?: ArrayList()
        // Throws if the "path" extra is absent, so callers must always supply it.
        path = intent.getStringExtra("path")!!

        if (images.isNotEmpty() && path.isNotEmpty()) {
            startUpload()
        } else {
            // This also records the back event through the override below.
            onBackPressed()
        }
    }

    override fun getLayoutId() = R.layout.activity_batch_multi_process

    fun startUpload() {
        // Only multi-image batches need the server count; one image skips the request.
        if (images.size > 1) {
            // The subscription is kept in the same disposable that is later passed to the adapter.
            disposable.add(App.instance
                    .appComponent
                    .networkService.getOssUploadNum(images.size).map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe(
                            this::onUploadSuccess,
                            this::onUploadError
                    )
            )
        } else {
            setupAdapter()
        }
    }

    private fun onUploadSuccess(upload: BatchOssUpload?) {
        setupAdapter(upload)
    }

    // On failure the user is told and the screen closes.
    private fun onUploadError(e: Throwable) {
        Toasts.showError(e)
        finish()
    }

    fun setupAdapter(upload: BatchOssUpload? = null) {
        // Clears the shared BatchImage lists so entries from an earlier batch don't carry into
        // this one.
        BatchImage.images.clear()
        BatchImage.selectedImages.clear()
        list.layoutManager = GridLayoutManager(this, 3)
        adapter = BatchUploadAdapter(this, images, disposable, path, upload)
        list.adapter = adapter
    }

    override fun onBackPressed() {
        super.onBackPressed()
        trackEventWithDetail("批处理处理页", "返回")
    }
}
