/*
 * Lists the photo specs of one category and carries a chosen spec through to an edited picture.
 * onCreate parses the category from the "categories" JSON extra and fetchSpecs loads its specs
 * into the list. The camera action on a row stores that row's spec and opens PhotoSourceDialog.
 * From there the image comes from the in-app camera (request 27), the system camera (28) or the
 * album (26). onActivityResult hands the image to SpecPhotoPresenter, and the refreshView,
 * showError and showErrorDialog callbacks decide whether to check the size, segment, retry or move
 * on to PictureEditActivity. spec, chooseImgPath, isImageFromCamera and the
 * hasStartedAnotherActivity guard are shared across these steps.
 */
package com.cymezo.idpicture.ui.activity.spec

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.bean.photo.Category
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.global.Constants
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpException
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.main.PictureView
import com.cymezo.idpicture.ui.activity.takephoto.QQTakePhotoActivity
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoActivity
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoXActivity
import com.cymezo.idpicture.ui.dialog.PhotoSourceDialog
import com.cymezo.idpicture.ui.dialog.SpecEditDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.ShowView
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import kotlinx.android.synthetic.main.activity_figure.*
import java.io.File

/**
 * Acts as the view for SpecPhotoPresenter, as the listener of PhotoSourceDialog and as the
 * listener of the spec list adapter; the adapter reports row taps through
 * onCameraSelected(position) and onSpecSelected.
 */
class FigureActivity : ActionBarActivity(), PictureView, PhotoSourceDialog.Listener,
        EditView {

    /**
     * Assigned only in onCameraSelected(position). goTakePhoto, refreshView, startSegmentWork and
     * toBackground read it, so they must run after a row's camera action or they throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var spec: PhotoSpec
    private lateinit var categorylist: Category
    /**
     * False after an album pick and true after either camera result; deletePicture only removes
     * files while this is true.
     */
    private var isImageFromCamera: Boolean = false
    private lateinit var specAdapter: PhotoSpecAdapter

    /**
     * Blocks a second launch of a camera or picker while one is already starting; onResume clears
     * it, and so does dispatchTakePictureIntent when no camera app exists.
     */
    private var hasStartedAnotherActivity: Boolean = false
    private val showView: ShowView = ShowView()
    /**
     * For request 28 this is the only record of where the system camera wrote its file, which is
     * why it is saved and restored across recreation.
     */
    private var chooseImgPath: String? = null
    /**
     * The same list instance is handed to specAdapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private val specs: MutableList<PhotoSpec> = ArrayList()
    private var specPresenter: SpecPhotoPresenter? = null

    private var cameraBottomDialog: PhotoSourceDialog? = null

    private fun deletePicture() {
        // Runs only when "saveOrigin" is explicitly false, the image came from a camera, and write
        // access is granted. With the default of true it never deletes anything.
        if (!SharedPreferenceHelper.getBoolean("saveOrigin", true)) {
            if (isImageFromCamera && permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                BitmapUtil.deleteMediaFile(this, chooseImgPath!!)
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_figure

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("chooseImgPath", chooseImgPath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the extra check so that a recreated activity still knows the pending
        // system camera file.
        chooseImgPath = savedInstanceState?.getString("chooseImgPath")


        // Without the extra the activity leaves at once, and the return skips every later setup
        // step, leaving lateinit fields unset.
        if (intent.getStringExtra("categories") == null) {
            onBackPressed()
            return
        }
        // The parsed category's id is the only input to fetchSpecs and to its retry actions.
        categorylist = gson.fromJson(intent.getStringExtra("categories"), Category::class.java);
        specPresenter = SpecPhotoPresenter()
        specPresenter!!.attachView(this)
        setTitleText("形象照")

        reAds.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        reAds.adapter = FigureItemAdapter()
        specAdapter = PhotoSpecAdapter(this, specs)
        specAdapter.setShowFooterView(false)
        specList.adapter = specAdapter
        specList.layoutManager = LinearLayoutManager(this)
        // The three views are registered with showView, which later switches among them; all start
        // hidden until fetchSpecs subscribes.
        loadingView.playGif(R.drawable.loading_gray)
        showView.addView(emptyView)
        showView.addView(loadingView)
        showView.addView(specList)
        emptyView.visibility = View.GONE
        loadingView.visibility = View.GONE
        specList.visibility = View.GONE
        specAdapter.setListener(this)
        // One dialog is created here and reused for every spec row.
        cameraBottomDialog = PhotoSourceDialog(this)
        cameraBottomDialog!!.setListener(this)
        cameraBottomDialog!!.init()

        fetchSpecs(categorylist.id)
    }

    override fun onDestroy() {
        super.onDestroy()
        specPresenter?.detachView()
    }

    /**
     * The example pictures of the figure photos, in the order of FigureItems.
     */
    private inner class FigureItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_figure, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Binding and getItemCount both read FigureItems, so positions here always match its
            // order.
            holder.itemView.findViewById<ImageView>(R.id.image).setImageResource(FigureItems[position].imageRes)
        }

        override fun getItemCount() = FigureItems.size
    }

    private fun fetchSpecs(id: Int) {
        // The request is added to disposable so it can be cleared with the activity. Responses
        // pass through ResponseBodyMapper, errors are converted by HttpErrorHandler, and the
        // loading view appears on subscribe.
        disposable.add(networkService.getSpecsInCategory(id)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showView.showOnlyGone(loadingView) }
                .subscribe(
                        {
                            showList(it.specs)
                        },
                        {
                            LogUtil.e(it.localizedMessage)
                            onError(it, id)
                        }
                ))
    }

    /**
     * An ApiException gets the error state and any other failure gets the network error state;
     * both retry fetchSpecs with the same category id.
     */
    private fun onError(e: Throwable, id: Int) {
        if (e is ApiException) {
            emptyView.showErrorState { fetchSpecs(id) }
        } else {
            emptyView.showNetworkError { fetchSpecs(id) }
        }
        showView.showOnlyGone(emptyView)
    }

    override fun onResume() {
        super.onResume()
        hasStartedAnotherActivity = false
    }

    private fun toAlbum() {
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        // Request code 26 is handled in onActivityResult as an album pick.
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 26)
    }

    private fun showList(list: List<PhotoSpec>) {
        // The old rows are cleared and notified first, so an empty result never leaves stale specs
        // on screen. Example: an empty list shows the empty state, and its "刷新" button refetches
        // categorylist.id.
        specs.clear()
        specAdapter.notifyDataSetChanged()
        if (list.isEmpty()) {
            emptyView.showEmptyState("抱歉，此分类暂无规格", "刷新") { fetchSpecs(categorylist.id) }
            showView.showOnlyGone(emptyView)
        } else {
            specs.addAll(list)
            showView.showOnlyGone(specList)
            specAdapter.notifyDataSetChanged()
            specList.scrollToPosition(0)
        }
    }

    /**
     * The codes passed to recordClick are fixed per action; "049" is also used for a retake from
     * the size dialog.
     */
    override fun onCameraSelected() {
        recordClick("049")
        goTakePhoto()
    }

    override fun onAlbumSelected() {
        recordClick("050")
        dispatchAlbumIntent()
    }

    override fun onImageLoaded() {
    }

    /**
     * The spec is stored both here and in App.instance.currentSpec before checkSpec runs. The
     * source dialog opens even when checkSpec shows its notice.
     */
    override fun onCameraSelected(position: Int) {
        spec = specs[position]
        App.instance.currentSpec = spec
        doAfterGetSpec()
        cameraBottomDialog?.show()
    }

    private fun goTakePhoto() {
        // "notUseSystemCamera" defaults to true, so the in-app cameras (request 27) are used
        // unless it was set to false. Only the system camera path asks for CAMERA permission (code
        // 1001), and a permanent denial leads to the settings dialog.
        if (SharedPreferenceHelper.getBoolean("notUseSystemCamera", true)) {
            if (hasStartedAnotherActivity) return
            hasStartedAnotherActivity = true
            if (Constants.USE_CAMERA_X) {
                startActivityForResult(Intent(this, TakePhotoXActivity::class.java), 27)
            } else {
                // A null useQqCamera counts as false and falls back to TakePhotoActivity.
                if (spec.useQqCamera != null && spec.useQqCamera!!) {
                    startActivityForResult(Intent(this, QQTakePhotoActivity::class.java), 27)
                } else
                    startActivityForResult(Intent(this, TakePhotoActivity::class.java), 27)
            }
        } else permissionHelper.request(1001, Manifest.permission.CAMERA,
                { dispatchTakePictureIntent() }, {}, {
            showPermissionSettingDialog(getString(R.string.permission_camera))
        }, getString(R.string.permission_camera))
    }

    /**
     * Request 28: the output file is created under SAVE_ORIGINAL_PATH when read permission is
     * granted, otherwise under the app's files dir. The camera writes to the FileProvider URI, so
     * the result Intent carries no path and chooseImgPath must hold it.
     */
    private fun dispatchTakePictureIntent() {
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            chooseImgPath = if (permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                FileUtil.createCameraFilePath(Constants.SAVE_ORIGINAL_PATH)
            } else {
                FileUtil.createCameraFilePath(this.filesDir.path)
            }
            val file = File(chooseImgPath)
            val photoURI = FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(intent, 28)
        } else {
            hasStartedAnotherActivity = false
            Toasts.showStringRes(R.string.no_system_camera_to_use)
        }
    }

    /**
     * Opens the spec detail with the row's spec and custom set to 0.
     */
    override fun onSpecSelected(position: Int) {
        startIntent(Intent(this, SpecDetailActivity::class.java)
                .putExtra("SPEC", specs[position])
                .putExtra("custom", 0)
        )
    }


    /**
     * An ApiException gets a dialog whose retry restarts segmentation. Other errors get a plain
     * message: an HttpException shows its display text, an IllegalArgumentException shows the mask
     * decode text, and anything else shows localizedMessage or toString.
     */
    override fun showError(e: Throwable) {
        hideLoading()
        if (e is ApiException) {
            TwoButtonAlertDialog.Builder(this)
                    .setTitle(HttpErrorHandler.getDisplayMessage(e))
                    .setPositiveButton(getString(R.string.retry)) {
                        startSegmentWork()
                    }.create().show()
        } else {
            val message: String
            if (e is HttpException) {
                message = HttpErrorHandler.getDisplayMessage(e)
            } else if (e is IllegalArgumentException) {
                LogUtil.e(e)
                message = getString(R.string.decode_mask_with_rect_error)
            } else {
                LogUtil.e(e.localizedMessage)
                message = e.localizedMessage ?: e.toString()
            }
            AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
        }
    }

    /**
     * The bitmap is not used here; the editor is opened with the current spec.
     */
    override fun showImage(bitmap: Bitmap) {
        hideLoading()
        toBackground()
    }

    override fun hideLoading() {
        dismissLoading()
    }

    /**
     * SpecEditDialog's first callback opens the editor and the second reports an error. The third
     * deletes the current picture and starts the camera again.
     */
    private fun startSegmentWork() {
        hideLoading()
        SpecEditDialog(this, spec).show({ toBackground() }, { showError(it) }, {
            deletePicture()
            goTakePhoto()
        })
    }

    /**
     * Load failures are shown as a toast and reset through retry rather than as a dialog.
     */
    override fun showErrorDialog(e: Throwable) {
        retry(getString(R.string.loading_picture_fail))
        LogUtil.e(e.localizedMessage)
    }

    override fun refreshView() {
        // Does nothing while no bitmap is loaded.
        val bitmap = NewImages.currentBitmap ?: return
        hideLoading()
        val w = bitmap.width
        val h = bitmap.height
        // Elvis binds tighter than <, so a null widthPx counts as 0 and only the height can fail.
        // Example: for widthPx 295 and heightPx 413, a 300x400 bitmap fails on height and shows
        // the size dialog.
        if (w < spec.widthPx ?: 0 || h < spec.heightPx) {
            showDialogSizeError()
        } else {
            /*去背景*/
            startSegmentWork()
        }
    }


    /**
     * 启动图片选择器
     */
    private fun dispatchAlbumIntent() {
        permissionHelper.request(1003, Manifest.permission.READ_EXTERNAL_STORAGE,
                { toAlbum() }, {
        }, {
            showPermissionSettingDialog(getString(R.string.permission_read))
        }, getString(R.string.permission_read))
    }

    override fun cancel() {
    }

    /**
     * Clears the presenter's pending work so a half-finished load cannot call back after the
     * reset.
     */
    private fun retry(string: String) {
        Toasts.showShort(string)
        deletePicture()
        hideLoading()
        specPresenter?.clearDisposables()
    }

    /**
     * The positive button continues to segmentation despite the small size; the negative one
     * deletes the picture and retakes it.
     */
    private fun showDialogSizeError() {
        TwoButtonAlertDialog.Builder(this).setTitle(getString(R.string.take_photo_result_dialog_title))
                .setMessage(getString(R.string.take_photo_result_dialog_tips1))
                .setPositiveButton(getString(R.string.take_photo_result_dialog_next)) {
                    recordClick("038")
                    startSegmentWork()
                }
                .setNegativeButton(getString(R.string.take_photo_result_dialog_camera)) {
                    deletePicture()
                    recordClick("049")
                    goTakePhoto()
                }
                .create().show()
    }

    private fun toBackground() {
        val i = Intent(this, PictureEditActivity::class.java)
        // The spec goes with custom 0, the same extras onSpecSelected sends.
        i.putExtra("SPEC", spec).putExtra("custom", 0)
        startIntent(i)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 26 sets isImageFromCamera to false even when the pick was cancelled. For 27 and
        // 28 a non-OK result returns before any state changes.
        when (requestCode) {
            26 -> {
                isImageFromCamera = false
                if (resultCode == Activity.RESULT_OK && data != null) {
                    specPresenter?.loadFromUri(data.data!!)
                }
            }
            27, 28 -> {
                if (resultCode != Activity.RESULT_OK) return
                isImageFromCamera = true
                if (requestCode == 27) {
                    // The in-app cameras return the saved file path in the "path" extra; without
                    // it nothing is loaded.
                    if (data != null && data.hasExtra("path")) {
                        val path = data.getStringExtra("path")
                        chooseImgPath = path
                        BitmapUtil.scanMediaFile(path, this)
                        specPresenter?.loadImage(chooseImgPath)
                    }
                } else {
                    // Without a remembered path there is nothing to scan or load.
                    chooseImgPath ?: return
                    BitmapUtil.scanMediaFile(chooseImgPath!!, this)
                    specPresenter?.loadFromUri(Uri.fromFile(File(chooseImgPath)))
                }
            }
        }
    }


    private fun doAfterGetSpec() {
        checkSpec(spec)
    }

    /**
     * A spec with no people count gets a non-cancelable notice. The notice does not stop the flow.
     */
    private fun checkSpec(currentSpec: PhotoSpec) {
        // A spec without a people count shows a non-cancelable notice. The camera dialog is still
        // shown afterwards.
        if (currentSpec.peopleCount == null) {
            AlertDialog.Builder(this).setMessage(R.string.spec_expired)
                    .setPositiveButton(android.R.string.ok, null).setCancelable(false)
                    .create()
                    .show()
        }
    }


}
