package com.cymezo.idpicture.ui.activity.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.Specs
import com.cymezo.idpicture.bean.photo.StorageChangeCut
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.ChangeBackgroundRequest
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.BaseFragment
import com.cymezo.idpicture.ui.activity.compliancecheck.ComplianceCheckActivity
import com.cymezo.idpicture.ui.activity.preview.ChangeSavePhotoActivity
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.donkingliang.imageselector.utils.ImageSelector
import io.reactivex.Observable

/**
 * The photo tools for a photo the user already has: a tab per tool (crop to a spec, change the
 * background, check against a spec), the camera and album buttons, and the specs. Tapping a spec
 * runs the tab's tool on the picked photo.
 */
class MainPhotoFragment : BaseFragment(), PictureView {

    val baseActivity: BaseActivity
        get() = activity

    /** The tools' tab titles, in the order of [tabPositions]. */
    val titles: List<String> by lazy { resources.getStringArray(R.array.photo_tool_titles).toList() }
    val tabPositions = intArrayOf(TOOL_CROP, TOOL_BACKGROUND, TOOL_CHECK)
    /** The tool of the selected tab. */
    var tabPosition = TOOL_CROP
    /** 1 for a camera pick, 0 for an album pick. */
    var pickSource = 0
    /** The spec list; its rows are redrawn when the tool changes. */
    var navigator: RecyclerView? = null

    private var specs: List<PhotoSpec> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflateView(inflater, container, R.layout.fragment_main_photo)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val view = requireView()
        val tabs = view.findViewById<LinearLayout>(R.id.toolTabs)
        titles.forEachIndexed { index, title ->
            val tab = layoutInflater.inflate(R.layout.item_photo_tool_tab, tabs, false) as TextView
            tab.text = title
            tab.setOnThrottledClickListener(action = TabClickListener(this, index))
            tabs.addView(tab)
        }
        view.findViewById<View>(R.id.camera).setOnThrottledClickListener {
            // the picker offers the camera too: it reads the photo from storage like an album pick
            activity.permissionHelper.request(1003, Manifest.permission.READ_EXTERNAL_STORAGE, CameraPickAction(this),
                CameraPermissionNoOp, CameraPermissionToast(this), getString(R.string.permission_read))
        }
        view.findViewById<View>(R.id.gallery).setOnThrottledClickListener {
            activity.permissionHelper.request(1003, Manifest.permission.READ_EXTERNAL_STORAGE, GalleryPickAction(this),
                GalleryPermissionNoOp, GalleryPermissionToast(this), getString(R.string.permission_read))
        }
        navigator = view.findViewById<RecyclerView>(R.id.specList).apply { layoutManager = LinearLayoutManager(activity) }
        onTabChanged(0)
        refreshSelection()
        loadSpecs()
    }

    private fun loadSpecs() {
        disposable.add(networkService.getHotSpecs()
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({
                specs = gson.fromJson(it, Specs::class.java).specs
                navigator?.adapter = PhotoSpecAdapter(activity, specs).setListener(this)
            }, { Toasts.showError(it) }))
    }

    /** Shows the hint of the tool at [index]. */
    fun onTabChanged(index: Int) {
        requireView().findViewById<TextView>(R.id.toolHint).text = resources.getStringArray(R.array.photo_tool_hints)[index]
    }

    /** Shows the picked photo, and the specs once there is one. */
    fun refreshSelection() {
        val view = requireView()
        view.findViewById<ImageView>(R.id.photo).setImageBitmap(CropImage.bitmap)
        view.findViewById<View>(R.id.specList).visibility = if (CropImage.bitmap == null) View.GONE else View.VISIBLE
    }

    override fun onSpecSelected(position: Int) {
        ApplyCropSpecAction(this, specs[position])()
    }

    /** Runs the selected tool on the picked photo for [spec]; the backdrop is the spec's [backdropIndex]th (or its first). */
    fun applyCropSpec(spec: PhotoSpec, backdropIndex: Int) {
        if (CropImage.bitmap == null) {
            showToastRes(R.string.photo_tool_pick_first)
            return
        }
        val backdrop = spec.backdrops.getOrNull(backdropIndex) ?: spec.backdrops.firstOrNull()
        when (tabPosition) {
            TOOL_CROP -> openSave(spec, CropImage.cropSpec(spec))
            TOOL_BACKGROUND -> changeBackground(spec, backdrop)
            else -> startActivity(Intent(activity, ComplianceCheckActivity::class.java)
                .putExtra("SPEC", spec).putExtra("backdrop id", spec.backdrops.indexOf(backdrop)))
        }
    }

    private fun openSave(spec: PhotoSpec, result: Bitmap) {
        CropImage.result = result
        startActivity(Intent(activity, ChangeSavePhotoActivity::class.java).putExtra("SPEC", spec).putExtra("tool", tabPosition))
    }

    /** The photo goes up, is cut out at the spec's size, and comes back on the backdrop. */
    private fun changeBackground(spec: PhotoSpec, backdrop: Backdrop?) {
        showLoading(getString(R.string.photo_tool_working))
        disposable.add(uploadPhoto()
            .flatMap { networkService.changeCropcut(StorageChangeCut(it, spec)).map(ResponseBodyMapper()) }
            .flatMap { networkService.getDealCutBitmap(it.url).map(ResponseBodyMapper()) }
            .flatMap { networkService.changeBackground(ChangeBackgroundRequest(it.cutResult!!.cutKey!!, backdrop)).map(ResponseBodyMapper()) }
            .flatMap { networkService.getChangeBitmap(it.url).map(ResponseBodyMapper()) }
            .map { ImageLoader.loadBitmap(it.result!!.path) }
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnTerminate { dismissLoading() }
            .subscribe({ openSave(spec, it) }, { LogUtil.e(it); Toasts.showError(it) }))
    }

    /** The picked photo's upload key; it goes up once per pick. */
    private fun uploadPhoto(): Observable<String> = CropImage.uploadedKey?.let { Observable.just(it) }
        ?: networkService.ossUpload().map(ResponseBodyMapper()).map {
            OssUploader.upload(it.origin.uploadUrl!!, FileUtil.bitmapToPngBytes(CropImage.bitmap!!), null, it.origin.objectKey).close()
            it.origin.objectKey.also { key -> CropImage.uploadedKey = key }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK) return
        val path = data?.getStringArrayListExtra(ImageSelector.SELECT_RESULT)?.firstOrNull() ?: return
        CropImage.bitmap = BitmapFactory.decodeFile(path)
        refreshSelection()
    }

    companion object {
        const val TOOL_CROP = 0
        const val TOOL_BACKGROUND = 1
        const val TOOL_CHECK = 2
        /** The request code CameraPickAction and GalleryPickAction open the picker with. */
        const val REQUEST_PICK = 29
    }
}
