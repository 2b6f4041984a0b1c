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
import androidx.recyclerview.widget.RecyclerView
import com.elvera.mugshot.App
import com.elvera.mugshot.R
import com.elvera.mugshot.ui.ActionBarActivity
import com.elvera.mugshot.bean.photo.Categories
import com.elvera.mugshot.bean.photo.Category
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.config.AppConstants
import com.elvera.mugshot.util.Analytics
import com.elvera.mugshot.util.AppPrefs
import com.elvera.mugshot.util.BitmapScaler
import com.elvera.mugshot.util.CategoryTracker
import com.elvera.mugshot.util.Logger
import com.elvera.mugshot.util.PathUtils
import com.elvera.mugshot.util.ShowView
import com.elvera.mugshot.util.ToastUtils
import com.elvera.mugshot.http.ConnectionException
import com.elvera.mugshot.http.ResponseMapper
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.http.ServerException
import com.elvera.mugshot.ui.activity.edit.PictureEditActivity
import com.elvera.mugshot.ui.activity.main.CategoryAdapter
import com.elvera.mugshot.ui.activity.main.OnSpecClickListener
import com.elvera.mugshot.ui.activity.takephoto.QQTakePhotoActivity
import com.elvera.mugshot.ui.activity.takephoto.TakePhotoActivity
import com.elvera.mugshot.ui.activity.takephoto.TakePhotoXActivity
import com.elvera.mugshot.ui.dialog.CameraBottomDialog
import com.elvera.mugshot.ui.dialog.MessageDialog
import kotlinx.android.synthetic.main.activity_category.*
import java.io.File

class CategoryActivity : ActionBarActivity(), OnSpecClickListener, CameraBottomDialog.OnCameraClickListener,
  SpecDetailMvpView {

  private val showView = ShowView()

  private val categories = ArrayList<Category>()
  private val specsMap = mutableMapOf<Int, List<PhotoSpec>>()

  private var currentId = 0

  private lateinit var categoryAdapter: CategoryAdapter

  /**
   * This guards against launching two pickers or cameras from quick repeated taps. onResume clears
   * it when this screen returns.
   */
  private var hasStartedAnotherActivity: Boolean = false

  private var chooseImgPath: String? = null
  private var cameraBottomDialog: CameraBottomDialog? = null
  private var specPresenter: SpecDetailPresenter? = null
  private lateinit var spec: PhotoSpec
  private var isImageFromCamera: Boolean = false


  private val specs = ArrayList<PhotoSpec>()
  private lateinit var specAdapter: SpecItemAdapter


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    specPresenter = SpecDetailPresenter()
    specPresenter!!.attach(this)

    categoryAdapter = CategoryAdapter(this, categories, false)
    specAdapter = SpecItemAdapter(this, specs)
    tvSearch.setOnClickListener {
      toSearch()
    }

    specAdapter.isHeaderEnabled = false
    specAdapter.isFooterEnabled = false
    val categoryJson = intent.getStringExtra("categories")
    // The extra holds a bare JSON array, so it is wrapped in an object to match the shape of
    // Categories.
    val c = gson().fromJson("{\"categories\":$categoryJson}", Categories::class.java).categories
    val cc = ArrayList<Category>()
    c.forEach {
      // Categories whose name contains 职业形象 are left out of this screen.
      if (!it.name.contains("职业形象")) {
        cc.add(it)
      }
    }
    categories.addAll(cc)

    categoryList.adapter = categoryAdapter
    categoryList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

    specList.adapter = specAdapter
    specList.layoutManager = LinearLayoutManager(this)
    loadingView.loadGif(R.drawable.loading_gray)

    // All three views start hidden. fetchSpecs shows the loading view when it subscribes, and
    // showList or onError shows the result.
    showView.hide(emptyView)
    showView.hide(loadingView)
    showView.hide(specList)


    categoryAdapter.setOnItemClickListener { select(it) }
    specAdapter.setOnSpecClickListener(this)
    // SELECTED_CATEGORY is a list position, not a category id. select() swaps it for the id.
    currentId = intent.getIntExtra("SELECTED_CATEGORY", 0)

    // A dropped category shortens the list, so a nonzero incoming position moves back by one to
    // keep pointing at the same entry. The shift is exactly one, however many categories were
    // removed.
    if (c.size != cc.size) {
      if (currentId != 0)
        currentId -= 1
    }
    select(currentId)
    scroll()

    cameraBottomDialog = CameraBottomDialog(this)
    cameraBottomDialog!!.setOnCameraClickListener(this)
    cameraBottomDialog!!.setup()
  }

  override fun getContentViewId() = R.layout.activity_category

  override fun onResume() {
    super.onResume()
    hasStartedAnotherActivity = false
  }

  override fun deletePicture() {
    val saveOrigin = AppPrefs.instance.getBoolean("saveOrigin", true)
    // Only photos taken with the camera are deleted, and only when the "saveOrigin" preference is
    // off. Album images are never deleted.
    if (!saveOrigin && isImageFromCamera) {
      if (permissions().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        BitmapScaler.delete(this, chooseImgPath!!)
      }
    }
  }

  override fun album() {
    Analytics.log("050")
    toAlbum()
  }

  override fun carmea() {
    Analytics.log("049")
    goTakePhoto()

  }

  override fun onCustom() {
    startSegmentWork()
  }

  /**
   * 监听片分类小图标的点击
   */
  private fun select(index: Int) {
    // Selecting the position that is already selected does nothing, so there is no refetch and no
    // redraw.
    if (categoryAdapter.selectedPosition != index) {
      categoryAdapter.selectedPosition = index
      currentId = categories[index].id
      CategoryTracker.track(categories[index].name)

      // specsMap caches specs by category id, so each category is fetched at most once per
      // successful response.
      val list = specsMap[currentId]
      if (list == null) {
        fetchSpecs(currentId)
      } else {
        showList(list, currentId)
      }
    }
  }

  override fun onItemClick(position: Int) {
    val intent = Intent(this, SpecDetailActivity::class.java)
      .putExtra("SPEC", specs[position])
      .putExtra("custom", 0)
    launchActivity(intent)
  }

  override fun showError(e: Throwable) {
    hideLoading()
    // A server error offers to retry, which restarts segmentation for the current spec.
    if (e is ServerException) {
      MessageDialog.Builder(this)
        .setTitle(RxSchedulers.errorMessage(e))
        .setPositiveButton(getString(R.string.retry)) { startSegmentWork() }
        .build()
        .show()
    } else {
      val msg = when (e) {
        is ConnectionException -> RxSchedulers.errorMessage(e)
        is IllegalArgumentException -> {
          Logger.e(e)
          getString(R.string.decode_mask_with_rect_error)
        }
        else -> {
          Logger.e(e.localizedMessage)
          e.localizedMessage
        }
      }
      AlertDialog.Builder(this)
        .setMessage(msg)
        .setPositiveButton(android.R.string.ok, null)
        .create()
        .show()
    }
  }

  /**
   * 获取到规格后对规格进行判断
   */
  private fun doAfterGetSpec() {
    checkSpec(spec)
  }

  private fun checkSpec(spec: PhotoSpec) {
    // Status 1 is accepted silently. Any other status shows a non-cancelable notice, but onCarmera
    // still opens the camera dialog afterwards.
    when (spec.status == 1) {
      true -> {
      }
      false -> AlertDialog.Builder(this)
        .setMessage(R.string.spec_expired)
        .setPositiveButton(android.R.string.ok, null)
        .setCancelable(false)
        .create()
        .show()
    }
  }

  private fun goTakePhoto() {
    val notUseSystemCamera = AppPrefs.instance.getBoolean("notUseSystemCamera", true)
    if (notUseSystemCamera) {
      //选择使用其他（非系统）相机
      if (hasStartedAnotherActivity) {
        //限制同一时间内操作必须有间隔
        return
      }
      hasStartedAnotherActivity = true
      if (AppConstants.useTakePhotoX) {
        startActivityForResult(Intent(this, TakePhotoXActivity::class.java), 27)
      } else {
        // A null useQQ is treated as false.
        if (spec.useQQ != null && spec.useQQ!!) {
          startActivityForResult(Intent(this, QQTakePhotoActivity::class.java), 27)
        } else {
          startActivityForResult(Intent(this, TakePhotoActivity::class.java), 27)
        }
      }
    } else {// 使用系统相机
      permissions().request(1001, Manifest.permission.CAMERA, {
        dispatchTakePictureIntent()
      }, {
      }, {
        retry(getString(R.string.permission_camera))
      }, getString(R.string.permission_camera))
    }
  }

  /**
   * MARK.调用系统相机拍摄照片
   */
  private fun dispatchTakePictureIntent() {
    if (hasStartedAnotherActivity) {
      return
    }
    hasStartedAnotherActivity = true
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // Ensure that there's a camera activity to handle the intent
    if (takePictureIntent.resolveActivity(packageManager) != null) {
      // The output goes to the shared original-photo folder only when read permission is held;
      // otherwise it goes to app-private storage.
      val saveDir = if(permissions().hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
        PathUtils.fixPath(AppConstants.SAVE_ORIGINAL_PATH)
      else
        PathUtils.fixPath(filesDir.path)
      // The system camera writes to EXTRA_OUTPUT and returns no path, so the target is remembered
      // here for request 28.
      chooseImgPath = saveDir
      val photoURI = FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", File(chooseImgPath))
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
      startActivityForResult(takePictureIntent, 28)
    } else {
      ToastUtils.show(R.string.no_system_camera_to_use)
    }
  }


  private fun scroll() {
    // currentId is a category id by now, so its position is looked up again before scrolling.
    val index = categories.indexOfFirst { it.id == currentId }
    (categoryList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
  }


  /**
   * 在给定照片不满足制作规格以上证件照时显示的弹窗
   */

  private fun showDialogSizeError() {
    val title = getString(R.string.take_photo_result_dialog_title)
    MessageDialog.Builder(this, false)
      .setTitle(title)
      .setMessage(getString(R.string.take_photo_result_dialog_tips1))
      .setPositiveButton(getString(R.string.take_photo_result_dialog_next)) {
        Analytics.log("038")
        toBackground()
      }
      .setNegativeButton(getString(R.string.take_photo_result_dialog_camera)) {
        deletePicture()
        Analytics.log("049")
        goTakePhoto()
      }.build().show()
  }

  /**
   * 开始分割
   */
  private fun startSegmentWork() {
    hideLoading()
    showLoading(R.drawable.making, "证件照制作中")
    specPresenter?.startSegment(spec)
  }


  private fun toAlbum() {
    permissions().request(1003, Manifest.permission.READ_EXTERNAL_STORAGE, {
      dispatchAlbumIntent()
    }, {
    }, {
      retry(getString(R.string.permission_read))
    }, getString(R.string.permission_read))
  }

  /**
   * 打开相册选择照片
   */
  private fun dispatchAlbumIntent() {
    if (hasStartedAnotherActivity) {
      return
    }
    hasStartedAnotherActivity = true
    openAlbum()
  }

  private fun toBackground() {
    launchActivity(Intent(this, PictureEditActivity::class.java)
      .putExtra("SPEC", spec)
      .putExtra("custom", 0))
  }

  override fun onCarmera(position: Int) {
    // spec is set here before the camera dialog opens, and goTakePhoto and the result handlers
    // read it later.
    spec = specs[position]
    App.instance.currentSpec = spec
    doAfterGetSpec()
    cameraBottomDialog?.show()
  }

  override fun onImageLoadingFailed(e: Throwable) {
    val msg = getString(R.string.loading_picture_fail)
    retry(msg)
    Logger.e(e.localizedMessage)
  }

  override fun toBackgroundEdit(bitmap: Bitmap) {
    hideLoading()

    val w = bitmap.width
    val h = bitmap.height
    // The image must be at least the spec size on both sides. For example, with a 295x413 spec, a
    // 300x400 image fails on height and gets the size dialog.
    if (w >= spec.width && h >= spec.height) {
      toBackground()
    } else {
      showDialogSizeError()
    }
  }

  private fun retry(string: String) {
    ToastUtils.showText(string)
    deletePicture()
    hideLoading()
    specPresenter?.detach()
  }

  private fun toSearch() {
    Analytics.log("001")
    val i = Intent(this@CategoryActivity, SpecSearchActivity::class.java)
    launchActivity(i)
  }

  private fun showList(list: List<PhotoSpec>, id: Int) {
    // The result is cached before the check, so a response that arrives after the user has
    // switched category still fills the cache but is not drawn.
    specsMap[id] = list
    if (currentId != id) {
      return
    }
    // The old items are cleared first so the empty view never shows above stale specs.
    specAdapter.clearItems()
    specAdapter.notifyDataSetChanged()
    if (list.isEmpty()) {
      emptyView.showNoResult("抱歉，此分类暂无规格", "去搜索") { toSearch() }
      showView.show(emptyView)
    } else {
      specs.clear()
      specs.addAll(list)
      showView.show(specList)
      specAdapter.notifyDataSetChanged()
      // 滚动到第一项
      specList.scrollToPosition(0)
    }
  }

  private fun onError(e: Throwable, id: Int) {
    // Errors for a category that is no longer selected are ignored, so they cannot cover the
    // current list.
    if (currentId != id) {
      return
    }

    if (e is ServerException) {
        emptyView.showInternetError {
            fetchSpecs(id)
      }
    } else {
        emptyView.showNetworkError {
            fetchSpecs(id)
      }
    }
    showView.show(emptyView)
  }

  override fun onImageLoadCompleted() {
  }

  override fun onRetrySpec() {
  }

  override fun onRetryCategory() {
  }

  override fun cancel() {
  }

  private fun fetchSpecs(id: Int) {
    disposables().add(api().getSpecsInCategory(id)
      .map(ResponseMapper())
      .compose(RxSchedulers.ioToMain())
      .doOnSubscribe { showView.show(loadingView) }
      .subscribe({ response ->
        showList(response.list, id)
      }, {
        e -> Logger.e(e.localizedMessage)
        onError(e, id)
      }))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 26 is the album pick, whose image comes back as a content Uri in data.data. 27 is the in-app
    // camera and 28 is the system camera.
    when (requestCode) {
      26 -> {
        isImageFromCamera = false
        if (resultCode == Activity.RESULT_OK && data != null) {
          specPresenter?.loadImage(data.data!!)
        }
      }
      27, 28 -> {
        if (resultCode == Activity.RESULT_OK) {
          isImageFromCamera = true
          handleTakePhotoResult(requestCode, data)
        }
      }
    }
  }

  /**
   * 对照相结果的进行处理
   */
  private fun handleTakePhotoResult(requestCode: Int, data: Intent?) {
    when (requestCode) {
      27 -> {
        // The in-app camera returns the saved file through the "path" extra. Without it the result
        // is ignored.
        if (data != null && data.hasExtra("path")) {
          chooseImgPath = data.getStringExtra("path")
          BitmapScaler.process(chooseImgPath, this)
          specPresenter?.loadImage(chooseImgPath)
        }
      }
      28 -> {
        if (chooseImgPath != null) {
          BitmapScaler.process(chooseImgPath, this)
          specPresenter?.loadImage(Uri.fromFile(File(chooseImgPath)))
        }
      }
    }
  }
}
