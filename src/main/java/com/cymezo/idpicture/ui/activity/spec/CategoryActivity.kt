/*
 * Lets the user browse photo specs grouped by category, pick one, supply a photo from the album or
 * a camera, and pass it on for segmentation and editing. Categories arrive as a JSON extra in the
 * launching intent. Selecting a tab fetches that category's specs once and caches them in
 * specsMap, and currentId is used to ignore results for tabs the user has left. Choosing a spec
 * stores it in spec and opens PhotoSourceDialog, whose choices start the album (request 26), an
 * in-app camera (27) or the system camera (28). onActivityResult hands the image to
 * SpecPhotoPresenter, attached in onCreate with this activity as its view, and refreshView checks
 * the bitmap size against the spec before SpecEditDialog and PictureEditActivity take over.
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
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.bean.photo.Categories
import com.cymezo.idpicture.bean.photo.Category
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.global.Constants
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.Clicks
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.ShowView
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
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
import kotlinx.android.synthetic.main.activity_category.*
import java.io.File

class CategoryActivity : ActionBarActivity(), PictureView, PhotoSourceDialog.Listener,
  EditView {

  /**
   * Groups emptyView, loadingView and specList so that showOnlyGone can switch between them.
   */
  private val showView = ShowView()

  private val categories = ArrayList<Category>()
  /**
   * Cache of spec lists keyed by category id, filled by showList even for responses that arrive
   * after the user moved to another tab, so select can skip the network on a later visit.
   */
  private val specsMap = mutableMapOf<Int, List<PhotoSpec>>()

  /**
   * Holds the incoming tab position until select runs, then the id of the selected category; fetch
   * callbacks compare their id with it to drop outdated results.
   */
  private var currentId = 0

  private lateinit var categoryAdapter: CategoryTabAdapter

  /**
   * Guards against launching two pickers or cameras from repeated taps; set before each launch and
   * cleared in onResume, or when no system camera exists.
   */
  private var hasStartedAnotherActivity: Boolean = false

  /**
   * Path of the photo being processed; kept in the instance state because the system camera writes
   * to it while this activity may be recreated.
   */
  private var chooseImgPath: String? = null
  private var cameraBottomDialog: PhotoSourceDialog? = null
  private var specPresenter: SpecPhotoPresenter? = null
  private lateinit var spec: PhotoSpec
  /**
   * Read by deletePicture to decide whether the chosen file may be removed; set true only for
   * successful results of requests 27 and 28.
   */
  private var isImageFromCamera: Boolean = false


  private val specs = ArrayList<PhotoSpec>()
  private lateinit var specAdapter: PhotoSpecAdapter


  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString("chooseImgPath", chooseImgPath)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    chooseImgPath = savedInstanceState?.getString("chooseImgPath")

    specPresenter = SpecPhotoPresenter()
    specPresenter!!.attachView(this)

    categoryAdapter = CategoryTabAdapter(this, categories)
    specAdapter = PhotoSpecAdapter(this, specs)
    tvSearch.setOnClickListener {
      toSearch()
    }

    specAdapter.setShowFooterView(false)
    val categoryJson = intent.getStringExtra("categories")
    // The extra holds a bare JSON array, so it is wrapped in an object with a categories key to
    // parse into Categories.
    val c = gson().fromJson("{\"categories\":$categoryJson}", Categories::class.java).categories
    val cc = ArrayList<Category>()
    c.forEach {
      // Categories whose name contains this text are left out of the tabs.
      if (!it.name.contains("职业形象")) {
        cc.add(it)
      }
    }
    categories.addAll(cc)

    categoryList.adapter = categoryAdapter
    categoryList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

    specList.adapter = specAdapter
    specList.layoutManager = LinearLayoutManager(this)
    loadingView.playGif(R.drawable.loading_gray)

    showView.addView(emptyView)
    showView.addView(loadingView)
    showView.addView(specList)
    emptyView.visibility = View.GONE
    loadingView.visibility = View.GONE
    specList.visibility = View.GONE


    categoryAdapter.setOnItemClickListener { select(it) }
    specAdapter.setListener(this)
    currentId = intent.getIntExtra("SELECTED_CATEGORY", 0)

    // A dropped category shortens the list, so the incoming position moves back by the number of
    // categories dropped before it to keep pointing at the same entry.
    if (c.size != cc.size) {
      currentId = (currentId - c.take(currentId).count { it.name.contains("职业形象") }).coerceAtMost(cc.size - 1)
    }
    // select only loads specs when the position differs from the adapter's current selection.
    select(currentId)
    scroll()

    cameraBottomDialog = PhotoSourceDialog(this)
    cameraBottomDialog!!.setListener(this)
    cameraBottomDialog!!.init()
  }

  override fun onDestroy() {
    super.onDestroy()
    specPresenter?.detachView()
  }

  override fun getLayoutId() = R.layout.activity_category

  override fun onResume() {
    super.onResume()
    hasStartedAnotherActivity = false
  }

  private fun deletePicture() {
    // The original is kept unless the saveOrigin preference is false (default true); even then
    // only camera shots are deleted, and only with write permission.
    val saveOrigin = SharedPreferenceHelper.getBoolean("saveOrigin", true)
    if (!saveOrigin && isImageFromCamera) {
      if (permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        BitmapUtil.deleteMediaFile(this, chooseImgPath!!)
      }
    }
  }

  override fun onAlbumSelected() {
    recordClick("050")
    toAlbum()
  }

  override fun onCameraSelected() {
    recordClick("049")
    goTakePhoto()

  }

  /**
   * 监听片分类小图标的点击
   */
  private fun select(index: Int) {
    if (categoryAdapter.selectedPosition != index) {
      categoryAdapter.selectedPosition = index
      currentId = categories[index].id
      Clicks.record(categories[index].name)

      // A cached list is shown at once; otherwise fetchSpecs shows the loading view and requests
      // it.
      val list = specsMap[currentId]
      if (list == null) {
        fetchSpecs(currentId)
      } else {
        showList(list, currentId)
      }
    }
  }

  override fun onSpecSelected(position: Int) {
    val intent = Intent(this, SpecDetailActivity::class.java)
      .putExtra("SPEC", specs[position])
      .putExtra("custom", 0)
    startIntent(intent)
  }

  /**
   * An ApiException offers a retry that reopens SpecEditDialog with the current spec; other errors
   * get a plain dialog whose message depends on the exception type.
   */
  override fun showError(e: Throwable) {
    hideLoading()
    if (e is ApiException) {
      TwoButtonAlertDialog.Builder(this)
        .setTitle(HttpErrorHandler.getDisplayMessage(e))
        .setPositiveButton(getString(R.string.retry)) { startSegmentWork() }
        .create()
        .show()
    } else {
      val msg = when (e) {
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
    // A spec with a people count is accepted silently. Without one it shows a non-cancelable
    // notice, but onCameraSelected still opens the camera dialog afterwards.
    when (spec.peopleCount != null) {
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
    // The preference defaults to true, so an in-app camera (request 27) is used unless it is
    // turned off; the system camera path asks for the camera permission first.
    val notUseSystemCamera = SharedPreferenceHelper.getBoolean("notUseSystemCamera", true)
    if (notUseSystemCamera) {
      //选择使用其他（非系统）相机
      if (hasStartedAnotherActivity) {
        //限制同一时间内操作必须有间隔
        return
      }
      hasStartedAnotherActivity = true
      if (Constants.USE_CAMERA_X) {
        startActivityForResult(Intent(this, TakePhotoXActivity::class.java), 27)
      } else {
        // A null useQqCamera is treated as false.
        if (spec.useQqCamera != null && spec.useQqCamera!!) {
          startActivityForResult(Intent(this, QQTakePhotoActivity::class.java), 27)
        } else {
          startActivityForResult(Intent(this, TakePhotoActivity::class.java), 27)
        }
      }
    } else {// 使用系统相机
      // On grant the system camera is opened; the lambda calling retry shows the camera permission
      // text.
      permissionHelper.request(1001, Manifest.permission.CAMERA, {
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
      // Without read permission the file goes to app-private storage instead of the shared
      // original-photo folder.
      val saveDir = if(permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE))
        FileUtil.createCameraFilePath(Constants.SAVE_ORIGINAL_PATH)
      else
        FileUtil.createCameraFilePath(filesDir.path)
      chooseImgPath = saveDir
      // The camera app gets a content URI for this file and writes its result there;
      // handleTakePhotoResult later reads chooseImgPath.
      val photoURI = FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", File(chooseImgPath))
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
      startActivityForResult(takePictureIntent, 28)
    } else {
      // Reset because nothing was started, so a later tap can try again.
      hasStartedAnotherActivity = false
      Toasts.showStringRes(R.string.no_system_camera_to_use)
    }
  }


  private fun scroll() {
    // currentId holds a category id by now, so the tab is looked up by id rather than by position.
    val index = categories.indexOfFirst { it.id == currentId }
    (categoryList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
  }


  /**
   * 在给定照片不满足制作规格以上证件照时显示的弹窗
   */

  private fun showDialogSizeError() {
    // Lets the user continue with the too-small photo anyway or discard it and take another.
    val title = getString(R.string.take_photo_result_dialog_title)
    TwoButtonAlertDialog.Builder(this, false)
      .setTitle(title)
      .setMessage(getString(R.string.take_photo_result_dialog_tips1))
      .setPositiveButton(getString(R.string.take_photo_result_dialog_next)) {
        recordClick("038")
        startSegmentWork()
      }
      .setNegativeButton(getString(R.string.take_photo_result_dialog_camera)) {
        deletePicture()
        recordClick("049")
        goTakePhoto()
      }.create().show()
  }

  /**
   * 开始分割
   */
  private fun startSegmentWork() {
    hideLoading()
    // The first callback opens PictureEditActivity, the second passes an error to showError, and
    // the third discards the photo and reopens the camera.
    SpecEditDialog(this, spec).show({ toBackground() }, { showError(it) }, {
      deletePicture()
      goTakePhoto()
    })
  }


  private fun toAlbum() {
    permissionHelper.request(1003, Manifest.permission.READ_EXTERNAL_STORAGE, {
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
    // Request 26; the URI of the picked image reaches the presenter in onActivityResult.
    startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 26)
  }

  private fun toBackground() {
    startIntent(Intent(this, PictureEditActivity::class.java)
      .putExtra("SPEC", spec)
      .putExtra("custom", 0))
  }

  override fun onCameraSelected(position: Int) {
    // Stored both here and in App.instance.currentSpec before the source dialog opens, so
    // goTakePhoto and the later steps use this spec.
    spec = specs[position]
    App.instance.currentSpec = spec
    doAfterGetSpec()
    cameraBottomDialog?.show()
  }

  override fun showErrorDialog(e: Throwable) {
    val msg = getString(R.string.loading_picture_fail)
    retry(msg)
    LogUtil.e(e.localizedMessage)
  }

  override fun refreshView() {
    // Returns without action when NewImages holds no current bitmap.
    val bitmap = NewImages.currentBitmap ?: return
    hideLoading()

    val w = bitmap.width
    val h = bitmap.height
    // A null widthPx counts as 0, so only the height is then checked. For example, a 600x800
    // bitmap against a 295x413 spec starts segmentation, while a 200x800 bitmap shows the size
    // dialog.
    if (w >= spec.widthPx ?: 0 && h >= spec.heightPx) {
      startSegmentWork()
    } else {
      showDialogSizeError()
    }
  }

  private fun retry(string: String) {
    Toasts.showShort(string)
    deletePicture()
    hideLoading()
    // Pending presenter subscriptions are cleared after the failure.
    specPresenter?.clearDisposables()
  }

  private fun toSearch() {
    recordClick("001")
    val i = Intent(this@CategoryActivity, SpecSearchActivity::class.java)
    startIntent(i)
  }

  private fun showList(list: List<PhotoSpec>, id: Int) {
    specsMap[id] = list
    // Results for a category that is no longer selected are cached but not shown.
    if (currentId != id) {
      return
    }
    // Old specs are cleared first so neither branch leaves another category's items visible.
    specs.clear()
    specAdapter.notifyDataSetChanged()
    if (list.isEmpty()) {
      emptyView.showEmptyState("抱歉，此分类暂无规格", "去搜索") { toSearch() }
      showView.showOnlyGone(emptyView)
    } else {
      specs.addAll(list)
      showView.showOnlyGone(specList)
      specAdapter.notifyDataSetChanged()
      // 滚动到第一项
      specList.scrollToPosition(0)
    }
  }

  private fun onError(e: Throwable, id: Int) {
    // Errors for a category the user has left are ignored; the retry handlers refetch the same id.
    if (currentId != id) {
      return
    }

    if (e is ApiException) {
        emptyView.showErrorState {
            fetchSpecs(id)
      }
    } else {
        emptyView.showNetworkError {
            fetchSpecs(id)
      }
    }
    showView.showOnlyGone(emptyView)
  }

  override fun onImageLoaded() {
  }

  override fun showImage(bitmap: Bitmap) {
    hideLoading()
    toBackground()
  }

  override fun hideLoading() {
    dismissLoading()
  }

  override fun cancel() {
  }

  private fun fetchSpecs(id: Int) {
    // Kept in disposable; the loading view appears on subscribe, and either showList or onError
    // then runs with the requested id.
    disposable.add(networkService.getSpecsInCategory(id)
      .map(ResponseBodyMapper())
      .compose(HttpErrorHandler.createErrorMapper())
      .doOnSubscribe { showView.showOnlyGone(loadingView) }
      .subscribe({ response ->
        showList(response.specs, id)
      }, {
        e -> LogUtil.e(e.localizedMessage)
        onError(e, id)
      }))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      // 26 is the album, 27 the in-app camera activities, 28 the system camera.
      26 -> {
        isImageFromCamera = false
        if (resultCode == Activity.RESULT_OK && data != null) {
          // The picked image's URI is passed straight to the presenter.
          specPresenter?.loadFromUri(data.data!!)
        }
      }
      27, 28 -> {
        if (resultCode == Activity.RESULT_OK) {
          // Only successful camera results mark the image as a camera shot; a canceled capture
          // leaves the flag unchanged.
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
        // In-app cameras return the saved file path in the path extra; the file is added to the
        // media store before it is loaded.
        if (data != null && data.hasExtra("path")) {
          chooseImgPath = data.getStringExtra("path")
          BitmapUtil.scanMediaFile(chooseImgPath, this)
          specPresenter?.loadImage(chooseImgPath)
        }
      }
      28 -> {
        // The system camera returns no path, so the file chosen in dispatchTakePictureIntent,
        // restored from the saved state if needed, is loaded by file URI.
        if (chooseImgPath != null) {
          BitmapUtil.scanMediaFile(chooseImgPath, this)
          specPresenter?.loadFromUri(Uri.fromFile(File(chooseImgPath)))
        }
      }
    }
  }
}
