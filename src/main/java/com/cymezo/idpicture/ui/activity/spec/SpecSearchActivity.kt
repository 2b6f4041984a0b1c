/*
 * Lets the user search photo specifications by keyword, page through the results, and start a
 * photo for a chosen spec. A query goes from dealInput to SpecSearcher, whose callbacks
 * (onSearchStart, onSpecsLoaded, onSpecsEmpty, onError) fill specsSearchResult for the adapter;
 * the scroll listener then requests later pages. The flags isLoading, isLoadingError, hasMoreSpecs
 * and startNewSearch are shared by these callbacks and decide whether a response replaces or
 * extends the list and whether another page may be fetched. Choosing the camera action on a spec
 * opens PhotoSourceDialog. The camera or album result returns through onActivityResult to
 * SpecPhotoPresenter, whose callbacks lead to a size check, SpecEditDialog and
 * PictureEditActivity.
 */
package com.cymezo.idpicture.ui.activity.spec

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Pages
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.global.Constants
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpException
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.main.PictureView
import com.cymezo.idpicture.ui.activity.main.SpecSearcher
import com.cymezo.idpicture.ui.activity.takephoto.QQTakePhotoActivity
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoActivity
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoXActivity
import com.cymezo.idpicture.ui.dialog.PhotoSourceDialog
import com.cymezo.idpicture.ui.dialog.SearchTipsDialog
import com.cymezo.idpicture.ui.dialog.SpecEditDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.ShowView
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.UpdateCheck
import com.cymezo.idpicture.util.recordClick
import kotlinx.android.synthetic.main.activity_specs_search.*
import nesto.tagview.OnTagClickListener
import nesto.tagview.TagView
import java.io.File

class SpecSearchActivity : ActionBarActivity(), SpecSearcher.SpecListener, CustomSpecDialog.CustomSpecListener,
    PictureView, PhotoSourceDialog.Listener, EditView {

    companion object {
        /**
         * Row limit given to both the history and the hot-keyword TagViews.
         */
        private const val maxLines = 2
        /**
         * Spacing between tags, shared by both TagViews.
         */
        private const val tagSpacing = 16
    }

    /**
     * Created and attached in onCreate and detached in onDestroy; callers use ?. so a null
     * presenter just skips the call.
     */
    private var specPresenter: SpecPhotoPresenter? = null
    /**
     * Assigned in onCreate; hideInput, called from onPause and onDestroy, needs it initialised.
     */
    private lateinit var imm: InputMethodManager

    /**
     * Assigned in initListeners; every search request, first page or later page, goes through it.
     */
    private lateinit var getter: SpecSearcher

    /**
     * True from a request until onSpecsLoaded, onSpecsEmpty or onError; while set, dealInput
     * ignores input and the scroll listener does not page. Clearing the search box also resets it.
     */
    private var isLoading = false
    /**
     * Set by onError so scrolling does not keep retrying a failed page; cleared by onSpecsLoaded
     * or onSpecsEmpty.
     */
    private var isLoadingError = false
    /**
     * deletePicture removes a file only when this is true; album results set it false, camera
     * results set it true.
     */
    private var isImageFromCamera = false
    /**
     * True while the server reports pages beyond currentPage; it gates paging and the load-more
     * row.
     */
    private var hasMoreSpecs = false
    /**
     * Blocks a second camera or album launch from repeated taps; cleared in onResume and when no
     * system camera app can be resolved.
     */
    private var hasStartedAnotherActivity = false

    private lateinit var adapter: PhotoSpecAdapter
    /**
     * Keyword of the running search; getNextPage reuses it even if the box has been edited since.
     */
    private var name = ""
    /**
     * Trimmed, so input made only of spaces counts as empty and starts no search.
     */
    private val currentInput: String
        get() = editText.text.toString().trim()
    /**
     * Set by onCameraSelected(position); goTakePhoto, refreshView, startSegmentWork and
     * toBackground read it, and reading it before any spec is chosen throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var spec: PhotoSpec
    /**
     * Kept from onSpecConfirmed so the dialog's continue action can pass it on.
     */
    private var customSpec: PhotoSpec? = null
    /**
     * 自定义规格Dialog
     */
    private var customSpecView: CustomSpecDialog? = null
    private var cameraBottomDialog: PhotoSourceDialog? = null
    /**
     * Passed to PhotoSpecAdapter in initList; changes here are followed by notifyDataSetChanged so
     * the list redraws.
     */
    private val specsSearchResult: MutableList<PhotoSpec> = ArrayList()
    private var historyHelper: SearchHistory? = null
    /**
     * Last page number reported by the server; getNextPage asks for currentPage + 1, while a new
     * search passes null.
     */
    private var currentPage: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_specs_search
    }

    /**
     * Remembered so that clearing the input can show the hot group again without reloading the
     * keywords.
     */
    private var hasHotSpecs = false
    /**
     * True from dealInput until the first response. While true a response replaces the list and
     * onSearchStart shows the loading view. Once false, responses append and an end of results
     * shows the no-more-content toast.
     */
    private var startNewSearch = true
    /**
     * File path of the picked or captured image; saved in onSaveInstanceState, so a system camera
     * result still finds its file after the activity is recreated.
     */
    private var chooseImgPath: String? = null
    /**
     * Holds the four views registered in initData; the code switches among them with showOnlyGone.
     */
    private val showView = ShowView()

    /**
     * Builds the adapter that initListeners registers on, registers the switchable views, and
     * starts on the history/hot area without the no-result label.
     */
    override fun initData() {
        initList()
        loadingView.playGif(R.drawable.loading_gray)
        showView.addView(loadingView)
        showView.addView(emptyView)
        showView.addView(recyclerView)
        showView.addView(scroll)
        showHistoryAndHot(false)
        // The custom-spec button stays hidden until a search response arrives (showButton).
        bottom.setOnClickListener {
            recordClick("040")
            customSpecView?.show()
        }
    }

    override fun onResume() {
        super.onResume()
        hasStartedAnotherActivity = false
    }

    /**
     * Wires input and tap handling; the adapter must already exist from initList.
     */
    override fun initListeners() {
        adapter.setListener(this)
        getter = SpecSearcher(this)

        // 只有搜索键和回车触发搜索，其他动作直接消费
        editText.setOnEditorActionListener { _, actionId, _ ->
            actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_NULL || dealInput()
        }

        editText.doAfterTextChanged {
            // Non-empty text keeps the current results; empty text resets the screen to history
            // and hot keywords.
            showHotAndHistoryOrNot(currentInput.isNotEmpty())
        }

        clearHistory.setOnClickListener {
            clearHistory()
            recordClick("041")
        }

        main.setOnClickListener {
            hideInput()
        }

        scroll.setOnClickListener {
            hideInput()
        }
    }

    private var hotSpecsView: TagView? = null

    /**
     * A hot tag works like typing: it fills the box, puts the cursor at the end and searches.
     */
    private fun initHotSpecView() {
        val tagView = TagView(this)
        tagView.setTagBackgroundColor(0xFFF5F5FA.toInt()).setTagCornerRadius(4).setTagSpacing(tagSpacing).setMaxLines(maxLines).setOnTagClickListener(object : OnTagClickListener {
            override fun onTagClick(position: Int, text: String) {
                recordClick("043")
                editText.setText(text)
                editText.setSelection(text.length)
                dealInput()
            }
        })
        hotGroup.addView(tagView)
        // setMargin reads LinearLayout.LayoutParams, which the view only has after addView, so
        // this order is required.
        setMargin(tagView)
        hotSpecsView = tagView
    }

    /**
     * Reads keywords from UpdateCheck.configs; a missing config or an empty list hides the hot
     * group.
     */
    private fun dealWithHotSpecs() {
        val hot = UpdateCheck.configs?.search?.keywords
        hasHotSpecs = hot?.isNotEmpty() ?: false
        if (hasHotSpecs) {
            hotGroup.visibility = View.VISIBLE
            hotSpecsView?.addTags(hot)
        } else {
            hotGroup.visibility = View.GONE
        }
    }

    /**
     * The view must exist before dealWithHotSpecs, which adds tags through hotSpecsView.
     */
    private fun hotOnline() {
        initHotSpecView()
        dealWithHotSpecs()
    }

    /**
     * Marked loading before the request so a second scroll event cannot fetch the same page twice.
     */
    private fun getNextPage() {
        isLoading = true
        getter.fetchSearchKey(name, currentPage + 1, 0, disposable)
    }

    override fun onPause() {
        super.onPause()
        hideInput()
        // Persists search history whenever the screen leaves the foreground.
        historyHelper?.saveHistory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("chooseImgPath", chooseImgPath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chooseImgPath = savedInstanceState?.getString("chooseImgPath")
        // Runs history and hot setup, the presenter and both dialogs before any user action can
        // reach them.
        setTitleText("搜索规格")
        initSearchHistory()
        hotOnline()
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        specPresenter = SpecPhotoPresenter()
        specPresenter!!.attachView(this)
        customSpecView = CustomSpecDialog(this).apply {
            setListener(this@SpecSearchActivity)
            init()
        }
        cameraBottomDialog = PhotoSourceDialog(this).apply {
            setListener(this@SpecSearchActivity)
            init()
        }
        hideButton()
        searchMethod.setOnClickListener {
            dealInput()
        }

        // The tips dialog appears on each start while this preference is true, which is its
        // default.
        if (SharedPreferenceHelper.getBoolean("auto show dialog", true))
            showSearchTipsDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        specPresenter?.detachView()
        hideInput()
    }

    private fun initList() {
        // The adapter shares specsSearchResult, so every list change goes through
        // notifyDataSetChanged.
        recyclerView.setHasFixedSize(true)
        adapter = PhotoSpecAdapter(this, specsSearchResult)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With 20 rows, index 19 visible satisfies last >= itemCount - 1 and can trigger
                // the next page.
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Scrolling to the last row loads the next page only while more pages exist, no
                // load is in flight, and the last load did not fail. isLoadingError is cleared
                // only by a successful onSpecsLoaded.
                if (last >= adapter.itemCount - 1 && hasMoreSpecs && !isLoading && !isLoadingError)
                    getNextPage()
            }
        })
    }

    private var historyView: TagView? = null
    /**
     * Loads stored keywords into a TagView whose taps search like hot tags; showHistory hides the
     * group when nothing is stored.
     */
    private fun initSearchHistory() {
        historyHelper = SearchHistory(gson)
        val tagView = TagView(this)
        tagView.setTagBackgroundColor(0xFFF5F5FA.toInt()).setTagCornerRadius(4).setTagSpacing(tagSpacing).setMaxLines(maxLines)
            .addTags(historyHelper!!.history).setOnTagClickListener(object : OnTagClickListener {
                override fun onTagClick(position: Int, text: String) {
                    recordClick("042")
                    editText.setText(text)
                    editText.setSelection(text.length)
                    dealInput()
                }
            })
        historyGroup.addView(tagView)
        setMargin(tagView)
        historyView = tagView
        showHistory()
    }

    // 隐藏键盘
    private fun hideInput() {
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun hideButton() {
        bottom.visibility = View.GONE
    }

    private fun showButton() {
        bottom.visibility = View.VISIBLE
    }

    /**
     * Sends the chosen spec to PictureEditActivity with custom set to 0, marking a listed spec
     * rather than a custom one.
     */
    private fun toBackground() {
        val intent = Intent(this, PictureEditActivity::class.java)
            .putExtra("SPEC", spec).putExtra("custom", 0)
        startIntent(intent)
    }

    /**
     * Ignores positions outside the list, stores the spec both here and on App.instance, warns if
     * it is expired, then offers camera or album.
     */
    override fun onCameraSelected(position: Int) {
        if (position >= specsSearchResult.size) return
        spec = specsSearchResult[position]
        App.instance.currentSpec = spec
        doAfterGetSpec()
        cameraBottomDialog?.show()
    }

    private fun doAfterGetSpec() {
        checkSpec(spec)
    }

    // 规格不可用时提示已过期
    private fun checkSpec(spec: PhotoSpec) {
        // A spec without a people count is expired, as on the other spec screens. The dialog does
        // not stop the flow, and onCarmera still opens the camera dialog afterwards.
        if (spec.peopleCount == null) {
            AlertDialog.Builder(this)
                .setMessage(R.string.spec_expired)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create().show()
        }
    }

    /**
     * The error flag halts scroll paging. Only an empty list switches to the empty view, whose
     * retry calls dealInput; with isLoading now false, that retry searches again.
     */
    override fun onError(throwable: Throwable?) {
        // SpecSearcher reports a search without any spec as a null error; it ends paging like an
        // empty page.
        val e = throwable ?: return onSpecsEmpty()
        isLoading = false
        isLoadingError = true
        Toasts.showError(e)
        if (specsSearchResult.isEmpty()) {
            showView.showOnlyGone(emptyView)
            if (e is ApiException) {
                emptyView.showErrorState {
                    dealInput()
                }
            } else {
                emptyView.showNetworkError {
                    dealInput()
                }
            }
        }
    }

    /**
     * For a new search the toast is skipped; an empty list then shows history and hot keywords
     * with the no-result label.
     */
    private fun onSpecsEmpty() {
        isLoadingError = false
        hasMoreSpecs = false
        adapter.setShowLoadMoreView(false)
        if (!startNewSearch) {
            Toasts.showStringRes(R.string.no_more_content)
        }
        isLoading = false
        startNewSearch = false
        showButton()
        if (specsSearchResult.isEmpty()) {
            showHistoryAndHot(true)
        }
    }

    /**
     * A custom spec from CustomSpecDialog goes to SpecDetailActivity with custom set to 1 once the
     * user continues.
     */
    override fun onSpecConfirmed(spec: PhotoSpec) {    // 点击自定义尺寸
        customSpec = spec
        TwoButtonAlertDialog.Builder(this)
            .setTitle(getString(R.string.custom_spec_title))
            .setMessage(getString(R.string.custom_spec_message))
            .setPositiveButton(getString(R.string.goon)) { startNextActivity(customSpec, 1) }
            .create().show()
    }

    /**
     * Starts a first-page search for the trimmed input. Empty input or a running load does
     * nothing, and it still returns true so editor actions stay consumed.
     */
    private fun dealInput(): Boolean {
        startNewSearch = true
        val search = currentInput
        if (search.isEmpty() || isLoading) return true
        name = search
        specsSearchResult.clear()
        hideInput()

        isLoading = true
        // A null page asks for the first page; the response fixes currentPage.
        getter.fetchSearchKey(name, null, 0, disposable)
        // The keyword is stored first, then the tags are rebuilt from the full history so it
        // appears.
        historyHelper?.addHistory(name)

        historyView?.removeAllTags()

        historyView?.addTags(historyHelper?.history)

        historyGroup.visibility = View.VISIBLE
        return true
    }

    /**
     * By default ("notUseSystemCamera" true) an in-app camera opens under request 27 and later
     * returns the file in a "path" extra; otherwise the system camera opens after the camera
     * permission is granted.
     */
    private fun goTakePhoto() {
        if (SharedPreferenceHelper.getBoolean("notUseSystemCamera", true)) {
            if (hasStartedAnotherActivity) return
            hasStartedAnotherActivity = true
            if (Constants.USE_CAMERA_X) {
                startActivityForResult(Intent(this, TakePhotoXActivity::class.java), 27)
            } else {
                if (spec.useQqCamera == true) {
                    startActivityForResult(Intent(this, QQTakePhotoActivity::class.java), 27)
                } else {
                    startActivityForResult(Intent(this, TakePhotoActivity::class.java), 27)
                }
            }
        } else {
            // On grant the system camera is launched; the third callback opens the permission
            // settings dialog.
            permissionHelper.request(1001, Manifest.permission.CAMERA, {
                dispatchTakePictureIntent()
            },
                {},
                { showPermissionSettingDialog(getString(R.string.permission_camera)) },
                getString(R.string.permission_camera))
        }
    }

    /**
     * The album picker needs read storage permission; the third callback opens the permission
     * settings dialog.
     */
    private fun toAlbum() {
        permissionHelper.request(1003, Manifest.permission.READ_EXTERNAL_STORAGE, {
            dispatchAlbumIntent()
        },
            {},
            { showPermissionSettingDialog(getString(R.string.permission_read)) },
            getString(R.string.permission_read))
    }

    /**
     * - 拍照
     */
    private fun dispatchTakePictureIntent() {
        if (hasStartedAnotherActivity) return

        hasStartedAnotherActivity = true
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.resolveActivity(packageManager)?.let {
            val file: File

            // With read permission the photo goes to the public originals folder, otherwise to
            // app-private filesDir.
            val savePath =
                if (permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE))
                    FileUtil.createCameraFilePath(Constants.SAVE_ORIGINAL_PATH)
                else
                    FileUtil.createCameraFilePath(filesDir.path)

            // Stored before launch because the camera writes to EXTRA_OUTPUT; request 28 later
            // reads the image from this path.
            chooseImgPath = savePath

            file = File(chooseImgPath)

            // A FileProvider content Uri lets the camera app write into the file.
            val imageUri = FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", file)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            startActivityForResult(takePictureIntent, 28)

        } ?: run {
            // No camera app resolved, so the guard is cleared to allow another attempt.
            hasStartedAnotherActivity = false
            Toasts.showStringRes(R.string.no_system_camera_to_use)
        }
    }

    private fun dispatchAlbumIntent() {
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        choose()
    }

    /**
     * - 从相册中选取
     */
    private fun choose() {
        // Picks any image; the result comes back as request 26 with the Uri in data.
        val intent = Intent()
            .setAction(Intent.ACTION_PICK)
            .setType("image/*")
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 26)
        } else {
            Toasts.showShort(getString(R.string.no_album))
        }
    }

    /**
     * Request 26 is the album, 27 the in-app camera and 28 the system camera.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            26 -> {
                isImageFromCamera = false
                if (resultCode == Activity.RESULT_OK && data != null) specPresenter?.loadFromUri(data.data!!)
            }
            27, 28 -> {
                // A cancelled capture returns before isImageFromCamera changes.
                if (resultCode != Activity.RESULT_OK) return
                isImageFromCamera = true
                handleTakePhotoResult(requestCode, data)
            }
        }
    }

    /**
     * Sets an 11dp side margin on the TagView's existing LinearLayout params.
     */
    private fun setMargin(tagView: TagView) {
        val margin = AppUtil.dpToPx(11f)
        val params = tagView.layoutParams as LinearLayout.LayoutParams
        params.leftMargin = margin
        params.rightMargin = margin
    }

    /**
     * Request 27 takes the path from the returned "path" extra; request 28 uses the path prepared
     * before launch. Each file is media-scanned before the presenter loads it.
     */
    private fun handleTakePhotoResult(requestCode: Int, data: Intent?) {
        if (requestCode == 27) {
            if (data != null && data.hasExtra("path")) { // 有照片，则拿到照片
                chooseImgPath = data.getStringExtra("path")
                BitmapUtil.scanMediaFile(chooseImgPath, this)
                specPresenter?.loadImage(chooseImgPath)
            }

        } else {
            if (chooseImgPath != null) {
                BitmapUtil.scanMediaFile(chooseImgPath, this)
                val uri = Uri.fromFile(File(chooseImgPath))
                specPresenter?.loadFromUri(uri)
            }
        }
    }

    private fun showHistory() {
        historyGroup.visibility = (if (historyHelper!!.history.isEmpty()) View.GONE else View.VISIBLE)
    }

    /**
     * An ApiException offers a retry that reruns startSegmentWork; other errors show a message
     * dialog, with IllegalArgumentException mapped to a fixed string.
     */
    override fun showError(e: Throwable) {
        hideLoading()
        if (e is ApiException) {
            TwoButtonAlertDialog.Builder(this).setTitle(HttpErrorHandler.getDisplayMessage(e)).setPositiveButton(getString(R.string.retry))
                {
                    startSegmentWork()
                }.create().show()
        } else {
            val message =
            when (e) {
                is HttpException -> HttpErrorHandler.getDisplayMessage(e)
                is IllegalArgumentException -> {
                    LogUtil.e(e)
                    getString(R.string.decode_mask_with_rect_error)
                }
                else -> {
                    LogUtil.e(e.localizedMessage)
                    e.localizedMessage
                }
            }
            AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create().show()
        }
    }

    /**
     * Applies a page of results: replaces the list on a new search, otherwise appends, and updates
     * paging state from the server counters.
     */
    override fun onSpecsLoaded(specs: ArrayList<PhotoSpec>, pages: Pages) {
        isLoadingError = false

        if (startNewSearch) {   // 清空旧数据
            specsSearchResult.clear()
            adapter.notifyDataSetChanged()
        }

        currentPage = pages.page
        // The value comes from the server's page counters. For example, page 2 of 3 allows one
        // more load, while 3 of 3 stops paging.
        hasMoreSpecs = currentPage < pages.totalPages

        adapter.setShowLoadMoreView(hasMoreSpecs)

        // The no-more-content toast appears only when a follow-up page turns out to be the last.
        if (!hasMoreSpecs && !startNewSearch) {
            Toasts.showStringRes(R.string.no_more_content)
        }

        if (specs.isNotEmpty()) {
            specsSearchResult.addAll(specs)
            adapter.notifyDataSetChanged()
        }

        isLoading = false
        startNewSearch = false
        showButton()
        // A search that found nothing shows history and hot keywords with the no-result label.
        if (specsSearchResult.isEmpty()) {
            showHistoryAndHot(true)
        } else {
            showView.showOnlyGone(recyclerView)
        }
    }

    /**
     * Clearing the box drops results, paging and loading state and hides the custom-spec button;
     * typing only shows the list again if results remain.
     */
    private fun showHotAndHistoryOrNot(hasInput: Boolean) {
        if (hasInput) {
            if (!specsSearchResult.isEmpty())
                showView.showOnlyGone(recyclerView)
        } else {
            hasMoreSpecs = false
            specsSearchResult.clear()
            adapter.notifyDataSetChanged()
            showHistoryAndHot(false)
            if (hasHotSpecs)
                hotGroup.visibility = View.VISIBLE
            hideButton()
            isLoading = false
        }
    }

    override fun onImageLoaded() {

    }

    /**
     * Goes straight to editing, without the size check in refreshView.
     */
    override fun showImage(bitmap: Bitmap) {
        hideLoading()
        toBackground()
    }

    override fun onCancel() {

    }

    /**
     * SpecEditDialog's three callbacks continue to editing, report an error, or delete the picture
     * and retake it.
     */
    private fun startSegmentWork() {
        hideLoading()
        SpecEditDialog(this, spec).show({ toBackground() }, { showError(it) }, {
            deletePicture()
            goTakePhoto()
        })
    }

    override fun onAlbumSelected() {
        recordClick("050")
        toAlbum()
    }

    override fun cancel() {
    }

    /**
     * Later pages keep the list on screen; only a new search shows the loading view.
     */
    override fun onSearchStart() {
        if (!startNewSearch) return
        showView.showOnlyGone(loadingView)
    }

    /**
     * Reads the image loaded into NewImages; if none is present it returns and loading stays
     * visible.
     */
    override fun refreshView() {
        val bitmap = NewImages.currentBitmap ?: return
        hideLoading()
        // An image smaller than the spec's pixel width or height gets a dialog. From there the
        // user can continue anyway or retake the photo.
        if (bitmap.width >= spec.widthPx ?: 0 &&
            bitmap.height >= spec.heightPx) {
            startSegmentWork()
        } else {
            showDialogSizeError()
        }
    }

    /**
     * Treats a load failure like retry: toast, delete the picture, hide loading and clear the
     * presenter's work.
     */
    override fun showErrorDialog(e: Throwable) {
        retry(getString(R.string.loading_picture_fail))
        LogUtil.e(e.localizedMessage)
    }

    override fun hideLoading() {
        dismissLoading()
    }

    /**
     * Lets the user keep a too-small image and continue, or delete it and retake it.
     */
    private fun showDialogSizeError() {
        TwoButtonAlertDialog.Builder(this)
            .setTitle(getString(R.string.take_photo_result_dialog_title))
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

    /**
     * After confirmation, clears stored history, its tags and the history group.
     */
    private fun clearHistory() {
        TwoButtonAlertDialog.Builder(this)
            .setTitle(getString(R.string.confirm_clear_history))
            .setPositiveButton(null) {
                historyHelper?.clearHistory()
                historyGroup.visibility = View.GONE
                historyView?.removeAllTags()
            }
            .create().show()
    }

    /**
     * Deletes only when the user chose not to keep originals ("saveOrigin" false), the image came
     * from the camera, and write permission is granted.
     */
    private fun deletePicture() {
        if (!SharedPreferenceHelper.getBoolean("saveOrigin", true)
            && isImageFromCamera && permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            BitmapUtil.deleteMediaFile(this, chooseImgPath!!)
        }
    }

    /**
     * Camera choice from PhotoSourceDialog; the overload with a position comes from the spec list.
     */
    override fun onCameraSelected() {
        recordClick("049")
        goTakePhoto()
    }

    override fun onPpiHelp() {
        // The hint string is HTML, so it is parsed before showing.
        showAlert(getString(R.string.ppiTitle), Html.fromHtml(getString(R.string.ppiHint)))
    }

    private fun showSearchTipsDialog() {
        SearchTipsDialog(this).show()
    }

    /**
     * Toasts the message, deletes the picture, hides loading and clears the presenter's
     * disposables.
     */
    private fun retry(string: String) {
        Toasts.showShort(string)
        deletePicture()
        hideLoading()
        specPresenter?.clearDisposables()
    }

    /**
     * Tapping a listed spec opens its detail screen with custom set to 0.
     */
    override fun onSpecSelected(position: Int) {
        onClick(position)
    }

    private fun onClick(position: Int) {
        // Positions outside the current list are ignored.
        if (position >= specsSearchResult.size) return

        onClickSpec(position)
    }

    private fun onClickSpec(position: Int) {
        startNextActivity(specsSearchResult[position], 0)
    }

    /**
     * custom is 0 for a listed spec and 1 for a spec built in CustomSpecDialog.
     */
    private fun startNextActivity(spec: PhotoSpec?, custom: Int) {
        val intent = Intent(this, SpecDetailActivity::class.java)
            .putExtra("SPEC", spec)
            .putExtra("custom", custom)

        startIntent(intent)
    }

    /**
     * Shows the history/hot area; the no-result label appears only after a search that found
     * nothing.
     */
    private fun showHistoryAndHot(withNoResult: Boolean) {
        showView.showOnlyGone(scroll)

        noResult.visibility = if (withNoResult) View.VISIBLE else View.GONE
    }

}
