package com.elvera.mugshot.ui.activity.spec

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvera.mugshot.App
import com.elvera.mugshot.R
import com.elvera.mugshot.bean.Pages
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.common.AppChannel
import com.elvera.mugshot.common.C
import com.elvera.mugshot.http.ConnectionException
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.http.ServerException
import com.elvera.mugshot.ui.ActionBarActivity
import com.elvera.mugshot.ui.activity.edit.PictureEditActivity
import com.elvera.mugshot.ui.activity.main.OnSpecClickListener
import com.elvera.mugshot.ui.activity.main.PhotoSpecGetter
import com.elvera.mugshot.ui.activity.takephoto.QQTakePhotoActivity
import com.elvera.mugshot.ui.activity.takephoto.TakePhotoActivity
import com.elvera.mugshot.ui.activity.takephoto.TakePhotoXActivity
import com.elvera.mugshot.ui.dialog.CameraBottomDialog
import com.elvera.mugshot.ui.dialog.MessageDialog
import com.elvera.mugshot.ui.dialog.SearchTipsDialog
import com.elvera.mugshot.util.Analytics
import com.elvera.mugshot.util.AppPrefs
import com.elvera.mugshot.util.BitmapScaler
import com.elvera.mugshot.util.ConfigHolder
import com.elvera.mugshot.util.DensityUtils
import com.elvera.mugshot.util.ItemScrollListener
import com.elvera.mugshot.util.Logger
import com.elvera.mugshot.util.PathUtils
import com.elvera.mugshot.util.ShowView
import com.elvera.mugshot.util.SimpleTextWatcher
import com.elvera.mugshot.util.ToastUtils
import kotlinx.android.synthetic.main.activity_specs_search.*
import nesto.tagview.TagView
import nesto.tagview.e_2
import java.io.File

class SpecSearchActivity : ActionBarActivity(), PhotoSpecGetter.SpecsListener, CustomSpecView.CustomSpecListener,
    OnSpecClickListener, CameraBottomDialog.OnCameraClickListener, SpecDetailMvpView {

    companion object {
        private const val maxLines = 2
        private const val tagSpacing = 16
    }

    private var specPresenter: SpecDetailPresenter? = null
    private lateinit var imm: InputMethodManager

    private lateinit var getter: PhotoSpecGetter

    private var isLoading = false
    private var isLoadingError = false
    private var isImageFromCamera = false
    private var hasMoreSpecs = false
    private var hasStartedAnotherActivity = false

    private lateinit var adapter: SpecItemAdapter
    private var name = ""
    private val currentInput: String
        get() = editText.text.toString().trim()
    private lateinit var spec: PhotoSpec
    private var customSpec: PhotoSpec? = null
    /**
     * 自定义规格Dialog
     */
    private var customSpecView: CustomSpecView? = null
    private var cameraBottomDialog: CameraBottomDialog? = null
    private val specsSearchResult: MutableList<PhotoSpec> = ArrayList()
    private var historyHelper: HistoryHelper? = null
    private var currentPage: Int = 0
    override fun getContentViewId(): Int {
        return R.layout.activity_specs_search
    }

    private var hasHotSpecs = false
    private var startNewSearch = true
    private var chooseImgPath: String? = null
    private val showView = ShowView()

    override fun initView() {
        initList()
        loadingView.setImage(R.drawable.loading_gray)
        showView.add(loadingView)
        showView.add(emptyView)
        showView.add(recyclerView)
        showView.add(scroll)
        showHistoryAndHot(false)
        bottom.setOnClickListener {
            Analytics.event("040")
            customSpecView?.show()
        }
    }

    override fun onResume() {
        super.onResume()
        hasStartedAnotherActivity = false
    }

    override fun setAllListener() {
        adapter.setListener(this)
        adapter.setLoadMore { getNextPage() }
        getter = PhotoSpecGetter(this, disposables())

        // 只有搜索键和回车触发搜索，其他动作直接消费
        editText.setOnEditorActionListener { _, actionId, _ ->
            actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_NULL || dealInput()
        }

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                showHotAndHistoryOrNot(currentInput.isNotEmpty())
            }
        })

        clearHistory.setOnClickListener {
            clearHistory()
            Analytics.event("041")
        }

        main.setOnClickListener {
            hideInput()
        }

        scroll.setOnClickListener {
            hideInput()
        }
    }

    private var hotSpecsView: TagView? = null

    private fun initHotSpecView() {
        val tagView = TagView(this)
        tagView.晚(0xFFF5F5FA.toInt()).晚晚(4).晚晚晚(tagSpacing).晩晚(maxLines).晚(object : e_2 {
            override fun 晚(position: Int, text: String) {
                Analytics.event("043")
                editText.setText(text)
                editText.setSelection(text.length)
                dealInput()
            }
        })
        hotGroup.addView(tagView)
        setMargin(tagView)
        hotSpecsView = tagView
    }

    private fun dealWithHotSpecs() {
        val hot = ConfigHolder.instance.getConfigs()?.search?.keywords
        // A missing config, a null keyword list or an empty keyword list all hide the hot group.
        hasHotSpecs = hot?.isNotEmpty() ?: false
        if (hasHotSpecs) {
            hotGroup.visibility = View.VISIBLE
            hotSpecsView?.晚(hot)
        } else {
            hotGroup.visibility = View.GONE
        }
    }

    private fun hotOnline() {
        // hotSpecsView is null until initHotSpecView runs, so calling dealWithHotSpecs first would
        // leave the keywords unset.
        initHotSpecView()
        dealWithHotSpecs()
    }

    private fun getNextPage() {
        isLoading = true
        getter.search(name, currentPage + 1)
    }

    override fun onPause() {
        super.onPause()
        hideInput()
        // History is persisted each time the screen leaves the foreground.
        historyHelper?.save()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitle("搜索规格")
        initSearchHistory()
        hotOnline()
        // imm is lateinit. hideInput in onPause and onDestroy depends on it being set here.
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        specPresenter = SpecDetailPresenter()
        specPresenter!!.attach(this)
        customSpecView = CustomSpecView(this).apply {
            setListener(this@SpecSearchActivity)
            init()
        }
        cameraBottomDialog = CameraBottomDialog(this).apply {
            setListener(this@SpecSearchActivity)
            init()
        }
        hideButton()
        searchMethod.setOnClickListener {
            dealInput()
        }

        // The tips dialog shows on every start unless the preference has been set to false.
        if (AppPrefs.instance.getBoolean("auto show dialog", true))
            showSearchTipsDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears the value that startNextActivity stored in AppChannel.
        AppChannel.instance.setSpec(null)
        hideInput()
    }

    private fun initList() {
        recyclerView.setHasFixedSize(true)
        adapter = SpecItemAdapter(this, specsSearchResult)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(ItemScrollListener(adapter) {
            // Scrolling loads the next page only while more pages exist, no load is in flight, and
            // the last load did not fail. isLoadingError is cleared only by a successful
            // onComplete.
            if (hasMoreSpecs && !isLoading && !isLoadingError)
                getNextPage()
        })
    }

    private var historyView: TagView? = null
    private fun initSearchHistory() {
        historyHelper = HistoryHelper(getSearchHistory())
        val tagView = TagView(this)
        tagView.晚(0xFFF5F5FA.toInt()).晚晚(4).晚晚晚(tagSpacing).晩晚(maxLines)
            .晚(historyHelper!!.list).晚(object : e_2 {
                override fun 晚(position: Int, text: String) {
                    Analytics.event("042")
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

    private fun toBackground() {
        val intent = Intent(this, PictureEditActivity::class.java)
            .putExtra("SPEC", spec).putExtra("custom", 0)
        openActivity(intent)
    }

    override fun onCarmera(position: Int) {
        // A position can outlast the list after it is cleared, so out-of-range clicks are dropped.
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
        // Any value other than 1 shows the expired notice. The dialog does not stop the flow, and
        // onCarmera still opens the camera dialog afterwards.
        if (spec.available != 1) {
            AlertDialog.Builder(this)
                .setMessage(R.string.spec_expired)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create().show()
        }
    }

    override fun onError(e: Throwable) {
        isLoading = false
        isLoadingError = true
        ToastUtils.show(e)
        // The adapter is disabled after a failure and re-enabled in onComplete.
        adapter.setEnabled(false)
        // When results are already shown, they stay and the error only produces a toast. The empty
        // view with retry appears only when nothing was loaded.
        if (specsSearchResult.isEmpty()) {
            showView.show(emptyView)
            // Both retry paths rerun dealInput with whatever text is in the field at that moment.
            if (e is ServerException) {
                emptyView.setRetry {
                    dealInput()
                }
            } else {
                emptyView.setNetworkRetry {
                    dealInput()
                }
            }
        }
    }

    override fun onConfirm(spec: PhotoSpec) {    // 点击自定义尺寸
        customSpec = spec
        MessageDialog.Builder(showDialogContext())
            .title(getString(R.string.custom_spec_title))
            .message(getString(R.string.custom_spec_message))
            .positive(getString(R.string.goon)) { startNextActivity(customSpec, 1) }
            .create().show()
    }

    private fun dealInput(): Boolean {
        startNewSearch = true
        val search = currentInput
        // Empty input, or input submitted while a page is still loading, is ignored but still
        // reported as handled.
        if (search.isEmpty() || isLoading) return true
        name = search
        specsSearchResult.clear()
        hideInput()

        isLoading = true
        // A null page asks for the first page. Later pages come from getNextPage as currentPage +
        // 1.
        getter.search(name, null)
        historyHelper?.add(name)

        historyView?.晚()

        historyView?.晚(historyHelper?.list)

        historyGroup.visibility = View.VISIBLE
        return true
    }

    private fun goTakePhoto() {
        // When the flag is true (the default), the in-app camera is used with request 27, and its
        // result carries the photo path. Otherwise the system camera is used with request 28.
        if (AppPrefs.instance.getBoolean("notUseSystemCamera", true)) {
            if (hasStartedAnotherActivity) return
            // This flag blocks a second launch from repeated taps until onResume resets it.
            hasStartedAnotherActivity = true
            if (C.USE_TAKE_PHOTO_X) {
                startActivityForResult(Intent(this, TakePhotoXActivity::class.java), 27)
            } else {
                if (spec.isQQ == true) {
                    startActivityForResult(Intent(this, QQTakePhotoActivity::class.java), 27)
                } else {
                    startActivityForResult(Intent(this, TakePhotoActivity::class.java), 27)
                }
            }
        } else {
            permissionHelper().request(1001, Manifest.permission.CAMERA, {
                dispatchTakePictureIntent()
            },
                {},
                { showPermissionTip(getString(R.string.permission_camera)) },
                getString(R.string.permission_camera))
        }
    }

    private fun toAlbum() {
        permissionHelper().request(1003, Manifest.permission.READ_EXTERNAL_STORAGE, {
            dispatchAlbumIntent()
        },
            {},
            { showPermissionTip(getString(R.string.permission_read)) },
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

            val savePath =
                if (permissionHelper().has(Manifest.permission.READ_EXTERNAL_STORAGE))
                    PathUtils.getPath(C.SAVE_ORIGINAL_PATH)
                else
                    PathUtils.getPath(filesDir.path)

            // The system camera result carries no path, so the target path is kept here for
            // handleTakePhotoResult to read on request 28.
            chooseImgPath = savePath

            file = File(chooseImgPath)

            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws.
            val imageUri = FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", file)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            startActivityForResult(takePictureIntent, 28)

        } ?: ToastUtils.show(R.string.no_system_camera_to_use)
    }

    private fun dispatchAlbumIntent() {
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        openAlbum()
    }

    /**
     * - 从相册中选取
     */
    private fun choose() {
        val intent = Intent()
            .setAction(Intent.ACTION_PICK)
            .setType("image/*")
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 26)
        } else {
            ToastUtils.show(getString(R.string.no_album))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request 26 is the album pick. Its result URI goes straight to the presenter.
            26 -> {
                // Album images never count as camera images, so deletePicture leaves them alone.
                isImageFromCamera = false
                if (resultCode == Activity.RESULT_OK && data != null) specPresenter?.setData(data.data!!)
            }
            27, 28 -> {
                // A cancelled capture changes nothing.
                if (resultCode != Activity.RESULT_OK) return
                isImageFromCamera = true
                handleTakePhotoResult(requestCode, data)
            }
        }
    }

    private fun setMargin(tagView: TagView) {
        // 11dp is converted to pixels for the current screen density.
        val margin = DensityUtils.dp2px(11f)
        // This requires the parent to be a LinearLayout. It must run after addView, which supplies
        // the layoutParams.
        val params = tagView.layoutParams as LinearLayout.LayoutParams
        params.leftMargin = margin
        params.rightMargin = margin
    }

    private fun handleTakePhotoResult(requestCode: Int, data: Intent?) {
        if (requestCode == 27) {
            // The in-app camera can return OK without a path, and then no image is passed on.
            if (data != null && data.hasExtra("path")) { // 有照片，则拿到照片
                chooseImgPath = data.getStringExtra("path")
                BitmapScaler.scan(chooseImgPath, this)
                specPresenter?.setPath(chooseImgPath)
            }

        } else {
            if (chooseImgPath != null) {
                BitmapScaler.scan(chooseImgPath, this)
                val uri = Uri.fromFile(File(chooseImgPath))
                specPresenter?.setData(uri)
            }
        }
    }

    private fun showHistory() {
        // initSearchHistory creates historyHelper before the first call.
        historyGroup.visibility = (if (historyHelper!!.list.isEmpty()) View.GONE else View.VISIBLE)
    }

    override fun showError(e: Throwable) {
        showEmptyView2()
        if (e is ServerException) {
            // Retrying a server error restarts startSegmentWork with the same spec.
            MessageDialog.Builder(this).title(RxSchedulers.message(e)).positive(getString(R.string.retry))
                {
                    startSegmentWork()
                }.create().show()
        } else {
            val message =
            when (e) {
                is ConnectionException -> RxSchedulers.message(e)
                is IllegalArgumentException -> {
                    Logger.error(e)
                    getString(R.string.decode_mask_with_rect_error)
                }
                else -> {
                    Logger.error(e.localizedMessage)
                    e.localizedMessage
                }
            }
            AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create().show()
        }
    }

    override fun onComplete(specs: ArrayList<PhotoSpec>, pages: Pages) {
        isLoadingError = false

        if (startNewSearch) {   // 清空旧数据
            adapter.clear()
            adapter.notifyDataSetChanged()
        }

        currentPage = pages.current
        // The value comes from the server's page counters. For example, current 2 of total 3
        // allows one more load, while 3 of 3 stops paging.
        hasMoreSpecs = currentPage < pages.total

        adapter.setLoadingEnabled(hasMoreSpecs)
        adapter.setEnabled(true)

        // The end-of-list toast only appears when paging reaches the end, never for a fresh search
        // that fits on one page.
        if (!hasMoreSpecs && !startNewSearch) {
            ToastUtils.show(R.string.no_more_content)
        }

        if (specs.isNotEmpty()) {
            specsSearchResult.addAll(specs)
            adapter.notifyDataSetChanged()
        }

        isLoading = false
        // After the first page arrives, later pages count as paging, so onStartLoading leaves the
        // list visible instead of switching to the loading view.
        startNewSearch = false
        showButton()
        if (specsSearchResult.isEmpty()) {
            showHistoryAndHot(true)
        } else {
            showView.show(recyclerView)
        }
    }

    private fun showHotAndHistoryOrNot(hasInput: Boolean) {
        if (hasInput) {
            // With input present, the list is shown only if it already holds results.
            if (!specsSearchResult.isEmpty())
                showView.show(recyclerView)
        } else {
            // Emptying the input resets the list and paging and clears isLoading, so the next
            // search is not blocked.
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

    override fun onCustom() {

    }

    override fun onImageLoadCompleted() {

    }

    override fun onRetryCategory() {

    }

    override fun onRetrySpec() {
        startSegmentWork()
    }

    private fun startSegmentWork() {
        showEmptyView2()
        showError2(R.drawable.making, "证件照制作中")
        specPresenter?.getSpec(spec)
    }

    override fun album() {
        Analytics.event("050")
        toAlbum()
    }

    override fun cancel() {
    }

    override fun onStartLoading() {
        // Only a fresh search replaces the content with the loading view.
        if (!startNewSearch) return
        showView.show(loadingView)
    }

    override fun toBackgroundEdit(bitmap: Bitmap) {
        showEmptyView2()
        // An image smaller than the spec's minimum width or height gets a dialog. From there the
        // user can continue anyway or retake the photo.
        if (bitmap.width >= spec.minWidth &&
            bitmap.height >= spec.minHeight) {
            toBackground()
        } else {
            showDialogSizeError()
        }
    }

    override fun onImageLoadingFailed(e: Throwable) {
        retry(getString(R.string.loading_picture_fail))
        Logger.error(e.localizedMessage)
    }

    private fun showDialogSizeError() {
        MessageDialog.Builder(this)
            .title(getString(R.string.take_photo_result_dialog_title))
            .message(getString(R.string.take_photo_result_dialog_tips1))
            .positive(getString(R.string.take_photo_result_dialog_next)) {
                Analytics.event("038")
                toBackground()
            }
            .negative(getString(R.string.take_photo_result_dialog_camera)) {
                deletePicture()
                Analytics.event("049")
                goTakePhoto()
            }
            .create().show()
    }

    private fun clearHistory() {
        MessageDialog.Builder(showDialogContext())
            .title(getString(R.string.confirm_clear_history))
            .positive(null) {
                historyHelper?.clear()
                historyGroup.visibility = View.GONE
                historyView?.晚()
            }
            .create().show()
    }

    override fun deletePicture() {
        // Acts only when "saveOrigin" is off, the image came from the camera, and write permission
        // is held.
        if (!AppPrefs.instance.getBoolean("saveOrigin", true)
            && isImageFromCamera && permissionHelper().has(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            BitmapScaler.save(this, chooseImgPath!!)
        }
    }

    override fun carmea() {
        Analytics.event("049")
        goTakePhoto()
    }

    override fun onPpiHintClicked() {
        showHintDialog(getString(R.string.ppiTitle), Html.fromHtml(getString(R.string.ppiHint)))
    }

    private fun showSearchTipsDialog() {
        SearchTipsDialog(this).show()
    }

    private fun retry(string: String) {
        ToastUtils.show(string)
        deletePicture()
        showEmptyView2()
        specPresenter?.retry()
    }

    override fun onItemClick(position: Int) {
        onClick(position)
    }

    private fun onClick(position: Int) {
        // A position can outlast the list after it is cleared, so out-of-range clicks are dropped.
        if (position >= specsSearchResult.size) return

        onClickSpec(position)
    }

    private fun onClickSpec(position: Int) {
        startNextActivity(specsSearchResult[position], 0)
    }

    private fun startNextActivity(spec: PhotoSpec?, custom: Int) {
        // The current search name is stored before the detail screen opens. onDestroy clears it
        // again.
        AppChannel.instance.setSpec(name)
        val intent = Intent(this, SpecDetailActivity::class.java)
            .putExtra("SPEC", spec)
            .putExtra("custom", custom)

        openActivity(intent)
    }

    private fun showHistoryAndHot(withNoResult: Boolean) {
        showView.show(scroll)

        noResult.visibility = if (withNoResult) View.VISIBLE else View.GONE
    }

}
