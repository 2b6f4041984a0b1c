/*
 * initData opens a GET_CONTENT picker unless the activity is being recreated. onActivityResult
 * turns the returned clip or single URI into local file paths. The activity finishes with
 * RESULT_OK only when at least one path survives. The caller gets its answer under
 * config.requestCode, set in start, while REQUEST_PICK is used only between this activity and the
 * picker.
 */
package com.cymezo.idpicture.ui.activity.batchwork

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.donkingliang.imageselector.entry.RequestConfig
import com.donkingliang.imageselector.utils.ImageSelector
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import java.io.File

/**
 * 批处理选图：用系统相册选图（最多 maxSelectCount 张），复制到缓存后把路径列表放在
 * ImageSelector.SELECT_RESULT 里返回给发起的页面。
 */
class ImageSelectActivity : ActionBarActivity() {

    /**
     * initData replaces this even after a recreation, so isSingle and maxSelectCount are still
     * known when the pick result arrives.
     */
    private var config = RequestConfig()
    /**
     * initData checks this so that it does not launch the picker a second time while the first
     * result is still due.
     */
    private var restored = false

    override fun getLayoutId() = R.layout.activity_image_select

    override fun onCreate(savedInstanceState: Bundle?) {
        // After a recreation the system picker is already open.
        restored = savedInstanceState != null
        // restored is assigned first, so it is set before anything that super.onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        config = intent.getSerializableExtra(KEY_CONFIG) as RequestConfig? ?: RequestConfig()
        if (restored) return
        // EXTRA_ALLOW_MULTIPLE carries no count, so maxSelectCount is applied afterwards in
        // pickedUris.
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !config.isSingle)
        // If no app can handle the intent, startActivityForResult throws. The user is told, and
        // the activity closes without setting a result, which leaves it at RESULT_CANCELED.
        try {
            startActivityForResult(pick, REQUEST_PICK)
        } catch (e: Exception) {
            showToast(getString(R.string.no_album))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to super.
        if (requestCode != REQUEST_PICK) return
        val paths = ArrayList<String>()
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A URI that fails to copy is dropped, so paths can be shorter than the pick. index
            // keeps file names apart when copies share a millisecond.
            pickedUris(data).forEachIndexed { index, uri -> copyToCache(uri, index)?.let { paths.add(it) } }
        }
        // A cancel, an empty pick, or a pick where every copy fails all end as RESULT_CANCELED
        // with no data.
        if (paths.isEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths))
        }
        finish()
    }

    /**
     * One image for a single pick; otherwise up to maxSelectCount (no limit when 0 or less).
     */
    private fun pickedUris(data: Intent): List<Uri> {
        val uris = mutableListOf<Uri>()
        // Multiple picks come back in clipData, while a single pick may set only data.
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
        } else {
            data.data?.let { uris.add(it) }
        }
        val max = if (config.isSingle) 1 else config.maxSelectCount
        // If 12 images are picked with maxSelectCount 9, the first 9 are kept; with maxSelectCount
        // 0, all 12 stay.
        return if (max > 0) uris.take(max) else uris
    }

    private fun copyToCache(uri: Uri, index: Int): String? {
        // A file URI already names a local file, so its path is returned without copying.
        if (uri.scheme == "file") return uri.path
        val dir = File(cacheDir, "batch_select")
        FileUtil.createDirectory(dir)
        // Every copy gets a .jpg name, whatever the source type.
        val file = File(dir, "${System.currentTimeMillis()}_$index.jpg")
        return try {
            // openInputStream returning null yields null and drops this URI. use closes both
            // streams.
            contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
                file.absolutePath
            }
        } catch (e: Exception) {
            // A copy failure is logged and drops only this image.
            LogUtil.e(e)
            null
        }
    }

    companion object {
        private const val KEY_CONFIG = "config"
        private const val REQUEST_PICK = 1

        fun start(fragment: Fragment, config: RequestConfig) {
            val intent = Intent(fragment.requireContext(), ImageSelectActivity::class.java)
                .putExtra(KEY_CONFIG, config)
            // The caller's onActivityResult receives config.requestCode.
            fragment.startActivityForResult(intent, config.requestCode)
        }
    }
}
