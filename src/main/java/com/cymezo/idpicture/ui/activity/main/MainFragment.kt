/*
 * Serves as the home screen that shows hot photo specs and spec categories through SpecAdapter and
 * drives the flow from choosing a spec to opening an editor. MainPresenter reports configs, hot
 * specs and categories through the MainView callbacks, and the lists are fetched only after the
 * TokenLoader succeeds. Choosing a spec stores it in currentSpec and opens a camera-or-album
 * dialog. The returned image goes to SpecPhotoPresenter, which calls back refreshView or
 * showError. A size check against the spec then leads to SpecEditDialog and finally to a
 * single-person or multi-person editor. currentSpec, chooseImgPath, hasTakenPhoto and
 * isActionPending are shared across these steps, so a spec must be selected before any camera or
 * album action runs.
 */
package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.util.MediaStoreUtils
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Configs
import com.cymezo.idpicture.bean.photo.Category
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.global.Constants
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpException
import com.cymezo.idpicture.ui.BaseFragment
import com.cymezo.idpicture.ui.activity.edit.MarriedPictureEditActivity
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.spec.CustomSpecDialog
import com.cymezo.idpicture.ui.activity.spec.EditView
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity
import com.cymezo.idpicture.ui.activity.spec.SpecPhotoPresenter
import com.cymezo.idpicture.ui.activity.spec.SpecSearchActivity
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
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.TokenLoader
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.io.File

class MainFragment : BaseFragment(), MainView, PictureView, PhotoSourceDialog.Listener,
    EditView {

    /**
     * Set in onCreate and cleared by loadToken, so only the first onActivityCreated of a fragment
     * instance loads the token; later loads come from onRetry or onReload.
     */
    private var shouldLoadToken = false
    private var adapter: SpecAdapter? = null
    private var presenter: MainPresenter? = null
    private var specPresenter: SpecPhotoPresenter? = null
    /**
     * The same list instance is handed to SpecAdapter in onCreate, so updates clear and refill it
     * in place and then notify the adapter; assigning a new list would leave the adapter showing
     * the old one.
     */
    private var hotSpecs: MutableList<PhotoSpec> = mutableListOf()
    /**
     * Tells loadToken whether categories still need fetching; it is set by onCategoriesLoaded and
     * cleared by onSpecsError.
     */
    private var hasCategories = false
    private var cameraBottomDialog: PhotoSourceDialog? = null

    /**
     * Set just before launching the album picker or a camera and cleared in onResume, so repeated
     * taps before the launched screen returns start only one launch.
     */
    private var isActionPending = false
    /**
     * Assigned only in onSpecSelected; the album, camera, size-check and editor paths all read it
     * and would throw if reached before a spec was chosen.
     */
    private lateinit var currentSpec: PhotoSpec
    /**
     * File path of the last captured or returned photo; it is saved and restored across recreation
     * because the system camera writes to this path while the fragment may be destroyed.
     */
    private var chooseImgPath: String? = null

    /**
     * Becomes true once configs load, so a recreated view does not request configs again.
     */
    private var checked = false
    /**
     * True for camera results and false for album picks; saveOriginalPhoto copies a file only when
     * it is true.
     */
    private var hasTakenPhoto = false
    private var customSpecView: CustomSpecDialog? = null


    /**
     * setupRecyclerView runs first because it needs the inflated view, and the adapter must be
     * attached before any load callback calls notifyDataSetChanged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupRecyclerView()
        if (!checked) {
            this.presenter!!.loadConfigs()
        }
        if (this.shouldLoadToken) {
            loadToken()
        }

        // The menu button assumes the host is MainActivity; the cast throws under any other host.
        val menuButton = view!!.findViewById<ImageView>(R.id.menuButton)
        menuButton.setOnThrottledClickListener{
            (activity as MainActivity).openMenu()
        }

        val tvSearch = view!!.findViewById<TextView>(R.id.tvSearch)
        tvSearch.setOnThrottledClickListener {
            openSpecSearch()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("chooseImgPath", chooseImgPath)
    }

    /**
     * Presenters, adapter and dialogs are built once per fragment instance, so they outlive view
     * recreation while the presenters are re-attached in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chooseImgPath = savedInstanceState?.getString("chooseImgPath")
        shouldLoadToken = true
        presenter = MainPresenter()
        specPresenter = SpecPhotoPresenter()
        // The adapter keeps a reference to hotSpecs and reports clicks back to this fragment.
        adapter = SpecAdapter(getActivity()!!, hotSpecs).setListener(this)

        val cameraPhotoBottomDialog = PhotoSourceDialog(getActivity() as Context)
        cameraPhotoBottomDialog.setListener(this)
        cameraPhotoBottomDialog.init()
        this.cameraBottomDialog = cameraPhotoBottomDialog

        val customSpecView = CustomSpecDialog(getActivity() as Context)
        customSpecView.setListener(object : CustomSpecDialog.CustomSpecListener {
            override fun onCancel() {}

            // A confirmed custom spec opens the detail screen with custom set to 1, whereas hot
            // spec clicks pass 0.
            override fun onSpecConfirmed(spec: PhotoSpec) {
                TwoButtonAlertDialog.Builder(activity)
                    .setTitle(getString(R.string.custom_spec_title))
                    .setMessage(getString(R.string.custom_spec_message))
                    .setPositiveButton(getString(R.string.goon)) {
                        openSpecDetail(spec, 1)
                    }
                    .create().show()
            }

            override fun onPpiHelp() {
                activity.showAlert(getString(R.string.ppiTitle), Html.fromHtml(getString(R.string.ppiHint)))
            }
        })
        customSpecView.setEditMode(false)
        customSpecView.init()
        this.customSpecView = customSpecView
    }

    /**
     * The presenters are attached before inflation and detached in onDestroyView, so load
     * callbacks can arrive only while a view exists; they still check for the RecyclerView before
     * touching the adapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.presenter?.attachView(this)
        this.specPresenter!!.attachView(this)
        return inflateView(inflater, container, R.layout.fragment_main)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.adapter?.release()
        this.presenter?.detachView()
        this.specPresenter?.detachView()
    }

    /**
     * Clearing the flag here covers both completed and cancelled launches, since both return
     * through onResume.
     */
    override fun onResume() {
        super.onResume()
        this.isActionPending = false
    }

    /**
     * The list is refreshed when the fragment becomes visible to the user, before the base class
     * records the new visibility.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            this.adapter?.refresh()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Opens the detail screen for the hot spec at this adapter position, and does nothing unless
     * the host is MainActivity.
     */
    override fun onSpecClick(position: Int) {
        if (activity !is MainActivity) return

        val spec = this.hotSpecs[position]
        val intent = Intent(activity, NewSpecDetailActivity::class.java)
            .putExtra("SPEC", spec)
            .putExtra("custom", 0)
        activity.dismissLoading()
        activity.startIntent(intent)
    }

    /**
     * Banners go to the adapter, and the whole config is also passed to MainActivity when that is
     * the host.
     */
    override fun onConfigsLoaded(configs: Configs) {
        this@MainFragment.checked = true
        this@MainFragment.adapter?.setBanners(configs.banners)
        if (activity is MainActivity) {
            (this@MainFragment.activity as MainActivity).applyConfigs(configs)
        }
    }

    /**
     * Returns early if the view is already gone; otherwise it replaces the list contents and
     * clears both the error and loading states so the adapter can show the rows.
     */
    override fun onHotSpecsLoaded(hotSpecs: List<PhotoSpec>) {
        if (this.view?.findViewById<RecyclerView>(R.id.recyclerView) == null) return
        this.hotSpecs.clear()
        this.hotSpecs.addAll(hotSpecs)
        this@MainFragment.adapter?.setHotSpecsError(false)
        this@MainFragment.adapter?.setHotSpecsLoading(false)
        this@MainFragment.adapter?.notifyDataSetChanged()
    }

    /**
     * On failure the list is emptied and the error state is set, so the adapter can show its error
     * row in place of stale specs.
     */
    override fun onHotSpecsError(e: Throwable) {
        if (this.view?.findViewById<RecyclerView>(R.id.recyclerView) == null) return
        this@MainFragment.adapter?.setHotSpecsError(true)
        this@MainFragment.adapter?.setHotSpecsLoading(false)
        this@MainFragment.hotSpecs.clear()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Resets hasCategories so the next loadToken fetches categories again.
     */
    override fun onSpecsError(e: Throwable?) {
        if (this.view?.findViewById<RecyclerView>(R.id.recyclerView) == null) {
            return
        }
        this@MainFragment.hasCategories = false
        this@MainFragment.adapter?.setCategoriesError(true)
        this@MainFragment.adapter?.setCategoriesLoading(false)
        this@MainFragment.adapter?.notifyDataSetChanged()
    }

    override fun onCameraSelected() {
        recordClick("049")
        openCamera()
    }

    override fun onAlbumSelected() {
        recordClick("050")
        // Multi-person specs record one more click event besides the album event.
        if (currentSpec.peopleCount != null) {
            if(currentSpec.peopleCount!! > 1){
                recordClick("171")
            }
        }
        checkWatermarkAndPick()
    }

    /**
     * Called once the selected image is ready, and does nothing while NewImages.currentBitmap is
     * null.
     */
    override fun refreshView() {
        NewImages.currentBitmap?.let { onPictureLoaded(it) }
    }

    override fun onImageLoaded() {}

    override fun showImage(bitmap: Bitmap) {}

    override fun hideLoading() = dismissLoading()

    /**
     * An image passes only if both sides reach the spec size. For a 295x413 spec, a 600x800 bitmap
     * goes straight to SpecEditDialog, while a 200x800 bitmap fails on width and shows the
     * retake-or-continue dialog.
     */
    private fun onPictureLoaded(bitmap: Bitmap) {
        hideLoading()
        if (bitmap.width >= currentSpec.widthPx && bitmap.height >= currentSpec.heightPx) {
            showSpecEditDialog()
        } else {
            showTakePhotoResultDialog()
        }
    }

    /**
     * Shows a toast, runs saveOriginalPhoto, hides loading and clears the spec presenter's pending
     * work through showLoadError.
     */
    override fun showErrorDialog(e: Throwable) {
        this.showLoadError(getString(R.string.loading_picture_fail))
        LogUtil.e(e.localizedMessage)
    }

    override fun showCustomSpecDialog() {
        customSpecView?.show()
        customSpecView?.reset()
    }

    /**
     * Copies the photo into the media store only when the "saveOrigin" preference reads false (its
     * default is true), the image came from a camera, and write permission is granted.
     */
    override fun saveOriginalPhoto() {
        if (!SharedPreferenceHelper.getBoolean("saveOrigin", true)
            && hasTakenPhoto
            && activity.permissionHelper.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")
        ) {
            // The whole file is read into memory, and its file name is reused as the stored name.
            MediaStoreUtils.saveImageBytes(activity, File(chooseImgPath!!).readBytes(), null, File(chooseImgPath!!).name)
        }
    }

    override fun showError(e: Throwable) {
        hideLoading()

        // API errors get a dialog whose retry button reopens SpecEditDialog; every other error
        // gets a plain message dialog.
        if (e is ApiException) {
            TwoButtonAlertDialog.Builder(activity)
                .setTitle(HttpErrorHandler.getDisplayMessage(e))
                .setPositiveButton(getString(R.string.retry)){
                    showSpecEditDialog()
                }
                .create().show()
        } else {
            val message: String
            val msg: String
            when (e) {
                is HttpException -> msg = HttpErrorHandler.getDisplayMessage(e)
                is IllegalArgumentException -> {
                    LogUtil.e(e)
                    msg = getString(R.string.decode_mask_with_rect_error)
                }
                else -> {
                    LogUtil.e(e)
                    msg = e.localizedMessage ?: e.toString()
                }
            }

            // Any message containing this host string is replaced by the fixed text below; all
            // other messages are shown as they are.
            message = if (msg.contains("test-bucket.storage.example")) {
                "图片获取失败"
            } else {
                msg
            }

            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create().show()
        }
    }

    /**
     * Passes a category switch to the adapter without a full list notify.
     */
    override fun onCategoryChanged(category: Category) {
        this.adapter?.updateCategory(category)
    }

    /**
     * Clears both the error and loading states, hands the categories to the adapter, and then
     * redraws the whole list.
     */
    override fun onCategoriesLoaded(categories: List<Category>) {
        if (this.view?.findViewById<RecyclerView>(R.id.recyclerView) == null) return
        this@MainFragment.hasCategories = true
        this@MainFragment.adapter?.setCategoriesError(false)
        this@MainFragment.adapter?.setCategoriesLoading(false)
        this@MainFragment.adapter?.setCategories(categories)
        this@MainFragment.adapter?.notifyDataSetChanged()
    }

    /**
     * Both retry paths rerun loadToken, which refetches only the lists that are still empty.
     */
    override fun onRetry() {
        loadToken()
    }

    override fun cancel() {
    }

    override fun onClose() {
    }

    override fun onReload() {
        loadToken()
    }

    /**
     * Reports the dialog button press to the analytics helper; it is used by the expired-spec
     * dialog in goToEditPage.
     */
    @SensorsDataInstrumented
    private fun trackDialogClick(dialog: DialogInterface, which: Int) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }

    private fun openSpecDetail(spec: PhotoSpec, custom: Int) {
        val intent = Intent(activity, NewSpecDetailActivity::class.java)
            .putExtra("SPEC", spec)
            .putExtra("custom", custom)
        activity.startIntent(intent)
    }

    private fun openSpecSearch() {
        recordClick("065")
        activity.startIntent(Intent(activity, SpecSearchActivity::class.java))
    }

    /**
     * Registers a listener and then starts the load with the fragment's disposable. On success it
     * fetches hot specs only while the list is empty and categories only while hasCategories is
     * false, and shows a loading state for each one it requests. On failure it pushes both lists
     * into their error states.
     */
    private fun loadToken() {
        this.shouldLoadToken = false
        tokenLoader.get().setLoadListener(object : TokenLoader.LoadListener {
            override fun onLoaded() {
                // Returns without loading anything if the presenter is null.
                val presenter: MainPresenter = this@MainFragment.presenter ?: return
                if (hotSpecs.isEmpty()) {
                    presenter.loadSpecs()
                    this@MainFragment.adapter?.setHotSpecsLoading(true)
                }

                if (!hasCategories) {
                    presenter.loadCategories()
                    this@MainFragment.adapter?.setCategoriesLoading(true)
                }
            }

            override fun onLoadFailed() {
                this@MainFragment.onHotSpecsError(Throwable())
                this@MainFragment.onSpecsError(null)
            }
        }).loadToken(this.disposable)
    }

    /**
     * Shown when the image is smaller than the spec: one button continues to the edit dialog
     * anyway, and the other may save the original and reopens the camera.
     */
    private fun showTakePhotoResultDialog() {
        TwoButtonAlertDialog.Builder(activity)
            .setTitle(getString(R.string.take_photo_result_dialog_title))
            .setMessage(getString(R.string.take_photo_result_dialog_tips1))
            .setPositiveButton(getString(R.string.take_photo_result_dialog_next)) {
                recordClick("038")
                showSpecEditDialog()
            }
            .setNegativeButton(getString(R.string.take_photo_result_dialog_camera)) {
                saveOriginalPhoto()
                recordClick("049")
                openCamera()
            }
            .create().show()
    }

    /**
     * Stores the selected spec both here and on App.instance, then asks for an image source unless
     * the spec is expired.
     */
    override fun onSpecSelected(position: Int) {
        this.currentSpec = hotSpecs[position]
        App.instance.currentSpec = currentSpec
        showSpecDialog(currentSpec)
    }

    override fun onEditSpec() {
        showSpecEditDialog()
    }

    /**
     * The success, error and retake handlers are set after show(); success leads to goToEditPage.
     */
    private fun showSpecEditDialog() {
        hideLoading()
        val specEditDialog = SpecEditDialog(activity, currentSpec)

        specEditDialog.show()

        specEditDialog.setOnSuccess {
            goToEditPage()
        }
        specEditDialog.setOnError {
            showError(it)
        }
        specEditDialog.setOnRetake {
            saveOriginalPhoto()
            recordClick("049")
            openCamera()
        }
    }

    /**
     * A spec with a null peopleCount is treated as expired, so only a message is shown and no
     * source dialog opens.
     */
    private fun showSpecDialog(spec: PhotoSpec) {
        spec.peopleCount ?: run {
            AlertDialog.Builder(activity)
                .setMessage(R.string.spec_expired)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create().show()
            return
        }

        cameraBottomDialog?.show()
    }

    /**
     * Any open editor instance is finished first, so at most one editor instance is reachable
     * through these static references.
     */
    private fun goToEditPage() {
        if (PictureEditActivity.instance != null) {
            PictureEditActivity.instance?.finish()
        }
        if (MarriedPictureEditActivity.instance != null) {
            MarriedPictureEditActivity.instance?.finish()
        }

        if (currentSpec.peopleCount == null) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.spec_expired)
                .setPositiveButton(android.R.string.ok){d,w ->
                    trackDialogClick(d,w)
                }
                .setCancelable(false)
                .create().show()
            return
        }
        // A peopleCount of exactly 1 opens PictureEditActivity; any other value, such as 2, opens
        // MarriedPictureEditActivity.
        if(currentSpec.peopleCount == 1){
            val intent = Intent(activity, PictureEditActivity::class.java)
                .putExtra("SPEC", currentSpec)
                .putExtra("custom", 0)
            activity.startIntent(intent)
        }else{
            val intent = Intent(activity, MarriedPictureEditActivity::class.java)
                .putExtra("SPEC", currentSpec)
                .putExtra("custom", 0)
            activity.startIntent(intent)
        }
    }

    /**
     * A device with no app that handles the pick intent ends up in the catch block and shows a
     * toast in place of crashing.
     */
    private fun pickImageFromAlbum() {
        val intent = Intent().setAction("android.intent.action.PICK").setType("image/*")
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE)
        } catch (e: Exception) {
            Toasts.showShort(getString(R.string.no_album))
        }
    }

    /**
     * Sets the pending flag before the optional tip dialog. The tip appears at most once per App
     * instance because the flag on App is set before the dialog shows.
     */
    private fun checkWatermarkAndPick() {
        if (this.isActionPending) return
        this.isActionPending = true

        val app = App.instance
        if (!app.watermarkTipShown) {
            app.watermarkTipShown = true
            TwoButtonAlertDialog.Builder(activity, false)
                .setTitle("温馨提示")
                .setMessage("建议您不要上传带有水印的图片")
                .setPositiveButton("知道了"){
                    pickImageWithPermission()
                }
                .setOkButtonColor(activity.getColorCompat(R.color.Accent))
                .create().show()
            return
        }

        pickImageWithPermission()
    }

    /**
     * Requests read permission. When it is granted the album opens, the second callback does
     * nothing, and the third callback sends the user to the settings dialog.
     */
    fun pickImageWithPermission() {
        activity.permissionHelper.request(
            REQUEST_READ_FOR_PICKUP_IMAGE
            , "android.permission.READ_EXTERNAL_STORAGE"
            , {
                pickImageFromAlbum()
            }
            , {
                // no action
            }
            , {
                activity.showPermissionSettingDialog(getString(R.string.permission_read))
            }
            , getString(R.string.permission_read)
        )
    }

    /**
     * Uses a vertical LinearLayoutManager and fixed size, and attaches the adapter built in
     * onCreate.
     */
    private fun setupRecyclerView() {
        val recyclerView = this.view!!.findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = this.adapter
    }

    /**
     * Shows the error, may save the original photo, hides loading, and drops the spec presenter's
     * pending work.
     */
    private fun showLoadError(error: String) {
        Toasts.showShort(error)
        this.saveOriginalPhoto()
        this.hideLoading()
        this.specPresenter?.clearDisposables()
    }

    /**
     * When the "notUseSystemCamera" preference is true (its default), an in-app camera opens.
     * CameraX is used when Constants.USE_CAMERA_X is set. Otherwise a spec with useQqCamera true
     * and peopleCount exactly 1 gets QQTakePhotoActivity, and every other spec gets
     * TakePhotoActivity. For example, useQqCamera true with peopleCount 2 records an extra event
     * and opens TakePhotoActivity.
     */
    private fun openCamera() {
        if (SharedPreferenceHelper.getBoolean("notUseSystemCamera", true)) {
            if (this.isActionPending) return
            this.isActionPending = true
            if(Constants.USE_CAMERA_X){
                startActivityForResult(Intent(activity, TakePhotoXActivity::class.java), REQUEST_TAKE_PHOTO)
            }else{
                if (currentSpec.useQqCamera != null && currentSpec.useQqCamera!!) {
                    if (currentSpec.peopleCount == null || currentSpec.peopleCount != 1) {
                        if(currentSpec.peopleCount != null && currentSpec.peopleCount!! > 1){
                            recordClick("171")
                        }
                        startActivityForResult(Intent(activity, TakePhotoActivity::class.java), REQUEST_TAKE_PHOTO)
                        return
                    }
                    startActivityForResult(Intent(activity, QQTakePhotoActivity::class.java), REQUEST_TAKE_PHOTO)
                    return
                }
                startActivityForResult(Intent(activity, TakePhotoActivity::class.java), REQUEST_TAKE_PHOTO)
            }
            return
        }

        // The system camera path asks for camera permission first; takePhotoWithSystemCamera then
        // sets the pending flag itself.
        activity.permissionHelper.request(
            REQUEST_CAMERA
            , "android.permission.CAMERA"
            , {
                takePhotoWithSystemCamera()
            }
            , {
            }
            , {
                activity.showPermissionSettingDialog(getString(R.string.permission_camera))
            }
            , getString(R.string.permission_camera)
        )
    }

    /**
     * The output file goes in Constants.SAVE_ORIGINAL_PATH when read permission is granted and in
     * the app's files directory otherwise. It is exposed through FileProvider so the camera app
     * can write to it.
     */
    private fun takePhotoWithSystemCamera() {
        if (isActionPending) return
        this.isActionPending = true

        val takePictureIntent = Intent("android.media.action.IMAGE_CAPTURE")
        try {
            chooseImgPath = if (this.activity.permissionHelper.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                FileUtil.createCameraFilePath(Constants.SAVE_ORIGINAL_PATH)
            } else {
                FileUtil.createCameraFilePath(this.activity.filesDir.path)
            }
            takePictureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, "com.elvera.mugshot.provider", File(chooseImgPath))
            )
            startActivityForResult(takePictureIntent, REQUEST_CAMERA_SYSTEM)
        } catch (e: Exception) {
            Toasts.showShort(getString(R.string.no_system_camera_to_use))
        }
    }

    /**
     * Results that are not RESULT_OK are ignored. Album picks clear hasTakenPhoto before the
     * result check, while camera results set it only on success.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_PICK_IMAGE -> {
                this.hasTakenPhoto = false
                if (resultCode != Activity.RESULT_OK) {
                    return
                }

                if (data != null) {
                    // The returned data URI is asserted non-null and passed straight to the spec
                    // presenter.
                    this.specPresenter?.loadFromUri(data.data!!)
                }
            }
            REQUEST_TAKE_PHOTO, REQUEST_CAMERA_SYSTEM -> {
                if (resultCode != Activity.RESULT_OK) return
                this.hasTakenPhoto = true
                this.handleActivityResultImage(requestCode, data)
            }
        }
    }

    /**
     * The system camera writes to the chooseImgPath chosen earlier, so that path is processed and
     * loaded as a file URI. In-app cameras return their path in the "path" extra, plus a
     * "reversal" flag that is forwarded to loadImage.
     */
    private fun handleActivityResultImage(requestCode: Int, data: Intent?) {
        if (requestCode != REQUEST_TAKE_PHOTO) {
            val chooseImgPath = this.chooseImgPath ?: return
            BitmapUtil.processPhoto(chooseImgPath, activity)
            if (specPresenter == null) return
            val uri = Uri.fromFile(File(this.chooseImgPath))
            this.specPresenter?.loadFromUri(uri)
        } else {
            if (data == null || !data.hasExtra("path")) return
            this.chooseImgPath = data.getStringExtra("path")
            BitmapUtil.processPhoto(this.chooseImgPath, activity)
            this.specPresenter?.loadImage(this.chooseImgPath, data.getBooleanExtra("reversal", false))
        }
    }

    /**
     * The 1001 and 1003 codes go to the permission helper, and 26 to 28 identify the activity
     * results handled in onActivityResult.
     */
    companion object {
        private const val REQUEST_READ_FOR_PICKUP_IMAGE = 1003
        private const val REQUEST_CAMERA = 1001
        private const val REQUEST_PICK_IMAGE = 26
        private const val REQUEST_TAKE_PHOTO = 27
        private const val REQUEST_CAMERA_SYSTEM = 28

        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

}
