package com.elvera.mugshot.ui.activity.spec

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvera.mugshot.App
import com.elvera.mugshot.R
import com.elvera.mugshot.base.ActionBarActivity
import com.elvera.mugshot.bean.photo.Category
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.common.Analytics
import com.elvera.mugshot.common.AppPrefs
import com.elvera.mugshot.common.BitmapScaler
import com.elvera.mugshot.common.Logger
import com.elvera.mugshot.common.PathUtils
import com.elvera.mugshot.common.ShowView
import com.elvera.mugshot.common.ToastUtils
import com.elvera.mugshot.constant.AppConstants
import com.elvera.mugshot.http.ConnectionException
import com.elvera.mugshot.http.ResponseMapper
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.http.ServerException
import com.elvera.mugshot.ui.activity.edit.PictureEditActivity
import com.elvera.mugshot.ui.activity.main.OnSpecClickListener
import com.elvera.mugshot.ui.activity.takephoto.QQTakePhotoActivity
import com.elvera.mugshot.ui.activity.takephoto.TakePhotoActivity
import com.elvera.mugshot.ui.activity.takephoto.TakePhotoXActivity
import com.elvera.mugshot.ui.dialog.CameraBottomDialog
import com.elvera.mugshot.ui.dialog.MessageDialog
import kotlinx.android.synthetic.main.activity_figure.*
import java.io.File

class FigureActivity : ActionBarActivity(), OnSpecClickListener, CameraBottomDialog.OnCameraClickListener,
        SpecDetailMvpView {

    private lateinit var spec: PhotoSpec
    private lateinit var categorylist: Category
    private var isImageFromCamera: Boolean = false
    private lateinit var specAdapter: SpecItemAdapter

    private var hasStartedAnotherActivity: Boolean = false
    private val showView: ShowView = ShowView()
    private var chooseImgPath: String? = null
    private val specs: MutableList<PhotoSpec> = ArrayList()
    private var specPresenter: SpecDetailPresenter? = null

    private var cameraBottomDialog: CameraBottomDialog? = null

    override fun deletePicture() {
        // Runs only when "saveOrigin" is explicitly false, the image came from a camera, and write
        // access is granted. With the default of true it never calls BitmapScaler.
        if (!AppPrefs.getBoolean("saveOrigin", true)) {
            if (isImageFromCamera && permissionManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                BitmapScaler.saveOriginal(this, chooseImgPath!!)
            }
        }
    }


    override fun getContentViewId(): Int = R.layout.activity_figure

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Without the extra the screen closes. Returning here keeps categorylist unassigned and
        // never read.
        if (intent.getStringExtra("categories") == null) {
            onBackPressed()
            return
        }
        categorylist = gson.fromJson(intent.getStringExtra("categories"), Category::class.java);
        specPresenter = SpecDetailPresenter()
        specPresenter!!.attachView(this)
        setActionBarTitle("形象照")

        reAds.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        reAds.adapter = AdsAdapter(this)
        specAdapter = SpecItemAdapter(this, specs)
        specAdapter.setSelectable(false)
        specAdapter.setEnabled(false)
        specList.adapter = specAdapter
        specList.layoutManager = LinearLayoutManager(this)
        loadingView.loadGif(R.drawable.loading_gray)
        showView.hide(emptyView)
        showView.hide(loadingView)
        showView.hide(specList)
        specAdapter.setSpecClickListener(this)
        cameraBottomDialog = CameraBottomDialog(this)
        cameraBottomDialog!!.setOnCameraClickListener(this)
        cameraBottomDialog!!.initDialog()

        fetchSpecs(categorylist.id)
    }

    private fun fetchSpecs(id: Int) {
        compositeDisposable.add(apiService.getSpecsInCategory(id)
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { showView.show(loadingView) }
                .subscribe(
                        {
                            showList(it.list)
                        },
                        {
                            Logger.logError(it.localizedMessage)
                            onError(it, id)
                        }
                ))
    }

    private fun onError(e: Throwable, id: Int) {
        // Server errors and other failures get different empty-view messages. Both retry with the
        // same category id.
        if (e is ServerException) {
            emptyView.showInternetError { fetchSpecs(id) }
        } else {
            emptyView.showNetworkError { fetchSpecs(id) }
        }
        showView.show(emptyView)
    }

    override fun onResume() {
        super.onResume()
        hasStartedAnotherActivity = false
    }

    private fun toAlbum() {
        // The flag is set before the launch and cleared only in onResume, so repeated taps start
        // one picker, not several.
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        openAlbum()
    }

    private fun showList(list: List<PhotoSpec>) {
        specAdapter.clear()
        specAdapter.notifyDataSetChanged()
        if (list.isEmpty()) {
            // An empty result shows the empty view with a refresh action for the same category.
            emptyView.showNoResult("抱歉，此分类暂无规格", "刷新") { fetchSpecs(categorylist.id) }
            showView.show(emptyView)
        } else {
            // The adapter was built with this same list, so it is refilled in place instead of
            // replaced.
            specs.clear()
            specs.addAll(list)
            showView.show(specList)
            specAdapter.notifyDataSetChanged()
            specList.scrollToPosition(0)
        }
    }

    override fun carmea() {
        Analytics.logEvent("049")
        goTakePhoto()
    }

    override fun album() {
        Analytics.logEvent("050")
        dispatchAlbumIntent()
    }

    override fun onCustom() {
    }

    override fun onImageLoadCompleted() {
    }

    override fun onCarmera(position: Int) {
        // spec is lateinit and is set only here. goTakePhoto, startSegmentWork and toBackground
        // all read it, so this must run before the camera dialog is used.
        spec = specs[position]
        App.instance.currentSpec = spec
        doAfterGetSpec()
        cameraBottomDialog?.show()
    }

    private fun goTakePhoto() {
        // The pref defaults to true, so the in-app camera is used unless it is explicitly turned
        // off. That route asks for no camera permission here. Only the system camera route
        // requests CAMERA.
        if (AppPrefs.getBoolean("notUseSystemCamera", true)) {
            if (hasStartedAnotherActivity) return
            hasStartedAnotherActivity = true
            if (AppConstants.USE_TAKE_PHOTO_X) {
                startActivityForResult(Intent(this, TakePhotoXActivity::class.java), 27)
            } else {
                // A null qqTakePhoto counts as false and falls back to TakePhotoActivity.
                if (spec.qqTakePhoto != null && spec.qqTakePhoto!!) {
                    startActivityForResult(Intent(this, QQTakePhotoActivity::class.java), 27)
                } else
                    startActivityForResult(Intent(this, TakePhotoActivity::class.java), 27)
            }
        } else permissionManager.requestPermission(1001, Manifest.permission.CAMERA,
                { dispatchTakePictureIntent() }, {}, {
            showPermissionTip(getString(R.string.permission_camera))
        }, getString(R.string.permission_camera))
    }

    private fun dispatchTakePictureIntent() {
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            // With read access the photo goes to shared storage. Without it, it goes to the app's
            // private files dir.
            chooseImgPath = if (permissionManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PathUtils.getSavePath(AppConstants.SAVE_ORIGINAL_PATH)
            } else {
                PathUtils.getSavePath(this.filesDir.path)
            }
            val file = File(chooseImgPath)
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws.
            val photoURI = FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(intent, 28)
        } else {
            ToastUtils.showToast(R.string.no_system_camera_to_use)
        }
    }

    override fun onItemClick(position: Int) {
        startPage(Intent(this, SpecDetailActivity::class.java)
                .putExtra("SPEC", specs[position])
                .putExtra("custom", 0)
        )
    }


    override fun showError(e: Throwable) {
        hideLoading()
        if (e is ServerException) {
            MessageDialog.Builder(this)
                    .setTitle(RxSchedulers.getErrorMessage(e))
                    .setPositiveButton(getString(R.string.retry)) {
                        startSegmentWork()
                    }.create().show()
        } else {
            val message: String
            if (e is ConnectionException) {
                message = RxSchedulers.getErrorMessage(e)
            } else if (e is IllegalArgumentException) {
                Logger.logError(e)
                message = getString(R.string.decode_mask_with_rect_error)
            } else {
                Logger.logError(e.localizedMessage)
                message = e.localizedMessage
            }
            AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
        }
    }

    override fun onRetrySpec() {
        startSegmentWork()
    }

    private fun startSegmentWork() {
        // Any loading view already up is cleared before the segmentation one is shown.
        hideLoading()
        showLoading(R.drawable.making, "证件照制作中")
        specPresenter?.startSegment(spec)
    }

    override fun onImageLoadingFailed(e: Throwable) {
        retry(getString(R.string.loading_picture_fail))
        Logger.logError(e.localizedMessage)
    }

    override fun toBackgroundEdit(bitmap: Bitmap) {
        hideLoading()
        val w = bitmap.width
        val h = bitmap.height
        // Either side below the spec triggers the dialog. For example, a 300x400 bitmap for a
        // 295x413 spec fails on height. The user can still continue or retake.
        if (w < spec.width || h < spec.height) {
            showDialogSizeError()
        } else {
            /*去背景*/
            toBackground()
        }
    }


    /**
     * 启动图片选择器
     */
    private fun dispatchAlbumIntent() {
        permissionManager.requestPermission(1003, Manifest.permission.READ_EXTERNAL_STORAGE,
                { toAlbum() }, {
        }, {
            showPermissionTip(getString(R.string.permission_read))
        }, getString(R.string.permission_read))
    }

    override fun cancel() {
    }

    private fun retry(string: String) {
        ToastUtils.showToast(string)
        // A failed load discards the picture and resets the presenter before the user tries again.
        deletePicture()
        hideLoading()
        specPresenter?.resetState()
    }

    override fun onRetryCategory() {
    }

    private fun showDialogSizeError() {
        MessageDialog.Builder(this).setTitle(getString(R.string.take_photo_result_dialog_title))
                .setMessage(getString(R.string.take_photo_result_dialog_tips1))
                .setPositiveButton(getString(R.string.take_photo_result_dialog_next)) {
                    Analytics.logEvent("038")
                    toBackground()
                }
                .setNegativeButton(getString(R.string.take_photo_result_dialog_camera)) {
                    deletePicture()
                    Analytics.logEvent("049")
                    goTakePhoto()
                }
                .create().show()
    }

    private fun toBackground() {
        val i = Intent(this, PictureEditActivity::class.java)
        i.putExtra("SPEC", spec).putExtra("custom", 0)
        startPage(i)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // This result carries a content Uri in data.data. The image is marked as not from the
            // camera so deletePicture leaves it alone.
            26 -> {
                isImageFromCamera = false
                if (resultCode == Activity.RESULT_OK && data != null) {
                    specPresenter?.processImage(data.data!!)
                }
            }
            27, 28 -> {
                // Both camera routes land here only on success. Any other result leaves
                // isImageFromCamera and chooseImgPath as they were.
                if (resultCode != Activity.RESULT_OK) return
                isImageFromCamera = true
                if (requestCode == 27) {
                    // The in-app cameras return the saved file path in the "path" extra. A result
                    // without it is ignored.
                    if (data != null && data.hasExtra("path")) {
                        val path = data.getStringExtra("path")
                        chooseImgPath = path
                        BitmapScaler.scale(path, this)
                        specPresenter?.processImage(chooseImgPath)
                    }
                } else {
                    // The system camera was given EXTRA_OUTPUT, so the photo is in the file at
                    // chooseImgPath rather than in data. Without a path there is nothing to read,
                    // so stop.
                    chooseImgPath ?: return
                    BitmapScaler.scale(chooseImgPath!!, this)
                    specPresenter?.processImage(Uri.fromFile(File(chooseImgPath)))
                }
            }
        }
    }


    private fun doAfterGetSpec() {
        checkSpec(spec)
    }

    private fun checkSpec(currentSpec: PhotoSpec) {
        // Any status other than 1 shows a non-cancelable notice. The camera dialog is still shown
        // afterwards.
        if (currentSpec.status != 1) {
            AlertDialog.Builder(this).setMessage(R.string.spec_expired)
                    .setPositiveButton(android.R.string.ok, null).setCancelable(false)
                    .create()
                    .show()
        }
    }


}
