/*
 * Lets the user shoot one photo with CameraPreview and returns it as a saved, upright JPEG.
 * initData wires up the preview, the ratio list and the gesture list. It loads gestures through
 * GesturePresenter into the gestures list that GestureAdapter reads, then asks for the camera
 * permission, and only a grant opens the camera. After that first open, onPause releases the
 * camera and onResume restarts it. A shot arrives in onPictureData, where an Rx chain held in
 * disposable decodes, turns and saves it, and finishWithPath closes the screen with the result.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Gesture
import com.cymezo.idpicture.bean.photo.Gestures
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.BaseView2
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.PermissionHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.CameraPreview
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_take_photo.*
import java.io.File

/**
 * 应用内相机：CameraPreview 预览，可选比例和姿势参考，拍照后把文件路径放在 "path" 里返回，
 * "reversal" 表示用的是前置摄像头（照片已镜像）。
 */
open class TakePhotoActivity : ActionBarActivity(), CameraPreview.CameraCallback {

    // 0 后置，1 前置
    protected open val defaultCamera = 0
    /**
     * Open so a subclass can swap it; it receives every failure of the save chain in onPictureData
     * before the save_error toast.
     */
    protected open val errorLogger: Consumer<Throwable> = TakePhotoActivityErrorLogger

    private val gesturePresenter = GesturePresenter()
    /**
     * GestureAdapter is built on this same list instance, so showGestures refills it in place and
     * notifies the adapter instead of replacing it.
     */
    private val gestures = mutableListOf<Gesture>()
    private var gestureAdapter: GestureAdapter? = null
    /**
     * Stays false until the permission grant runs openCamera; onResume checks it, so a resume
     * before the grant leaves the camera closed.
     */
    private var cameraOpened = false

    /**
     * Only the two gesture callbacks are its own; every BaseView2 call is passed on to the
     * activity.
     */
    private val gesturesView = object : GesturesView, BaseView2 by this@TakePhotoActivity {

        override fun showGestures(gestures: Gestures) {
            this@TakePhotoActivity.gestures.clear()
            // A null postures list counts as empty, which hides gestureList below.
            this@TakePhotoActivity.gestures.addAll(gestures.postures ?: listOf())
            gestureList.visibility = if (this@TakePhotoActivity.gestures.isEmpty()) View.GONE else View.VISIBLE
            gestureAdapter?.notifyDataSetChanged()
        }

        override fun showLoadError() {
            // Only hides the list; gestures already in the list stay as they were.
            gestureList.visibility = View.GONE
        }
    }

    override fun getLayoutId() = R.layout.activity_take_photo

    override fun initData() {
        cameraPreview.setDefaultCamera(defaultCamera)
        cameraPreview.setOrientationListener(this)
        cameraPreview.setCameraCallback(this)
        cameraPreview.setCanFocus(true)

        ratioList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The labels are listed as 3:4, then 9:16. The action maps an index equal to
        // RATIO_9_16_INDEX to RATIO_9_16 and any other index to RATIO_3_4, then calls
        // requestLayout so the new ratio can take effect.
        ratioList.adapter = CategoryAdapter(this, listOf(getString(R.string.ratio_3_4), getString(R.string.ratio_9_16))).apply {
            action = { index ->
                cameraPreview.aspectRatio =
                    if (index == CameraPreview.RATIO_9_16_INDEX) CameraPreview.RATIO_9_16 else CameraPreview.RATIO_3_4
                cameraPreview.requestLayout()
            }
        }

        gestureList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        gestureAdapter = GestureAdapter(this, gestures, disposable).apply {
            // Picking a gesture shows its image over the preview; tapping that image, in
            // initListeners, hides it again.
            onClothSelected = { gesture ->
                gestureImage.visibility = View.VISIBLE
                Glide.with(this@TakePhotoActivity).load(gesture.url).into(gestureImage)
            }
        }
        gestureList.adapter = gestureAdapter
        gesturePresenter.attachView(gesturesView)
        gesturePresenter.loadGestures()

        // Granted opens the camera, denied finishes the screen, and the third callback shows the
        // settings dialog for the camera permission.
        permissionHelper.request(
            PermissionHelper.Code.CAMERA,
            PermissionHelper.Permission.CAMERA,
            { openCamera() },
            { finish() },
            { showPermissionSettingDialog(getString(R.string.permission_camera)) },
            getString(R.string.permission_camera)
        )
    }

    override fun initListeners() {
        close.setOnThrottledClickListener { onBackPressed() }
        takePhoto.setOnThrottledClickListener { cameraPreview.takePictureSafely() }
        cameraSwitch.setOnThrottledClickListener {
            cameraPreview.switchCamera()
            // The flash button is hidden while the front camera is in use and shown again for the
            // back one.
            flash.visibility = if (cameraPreview.isUsingFrontCamera) View.GONE else View.VISIBLE
        }
        flash.setOnThrottledClickListener {
            // The new state is read back from the preview, so the button's selected look follows
            // what the preview reports, not what was asked.
            cameraPreview.setFlashLight(!cameraPreview.isFlashOn)
            flash.isSelected = cameraPreview.isFlashOn
        }
        gestureImage.setOnThrottledClickListener { gestureImage.visibility = View.GONE }
    }

    private fun openCamera() {
        cameraOpened = true
        cameraPreview.reopenCamera()
        // Orientation tracking starts only once a camera is open; onPause stops it before
        // releasing the camera.
        cameraPreview.setOrientationEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // The first open happens once the permission is granted; later resumes reopen the
        // camera released in onPause.
        if (cameraOpened) {
            cameraPreview.restartPreview()
            cameraPreview.setOrientationEnabled(true)
        }
    }

    override fun onPause() {
        super.onPause()
        cameraPreview.setOrientationEnabled(false)
        cameraPreview.releaseCamera()
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, so a late gesture result no longer reaches the view.
        gesturePresenter.detachView()
        super.onDestroy()
    }

    override fun onFocusPoint(x: Float, y: Float) {}

    override fun onFocusComplete() {}

    override fun onPictureData(print: ByteArray, camera: Camera) {
        // Angle and camera side are read now, before the async save, so a camera switch during
        // saving cannot change them for this picture.
        val angle = cameraPreview.pictureAngle
        val front = cameraPreview.isUsingFrontCamera
        disposable.add(
            Observable.fromCallable { savePicture(print, angle, front) }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showLoading(getString(R.string.photo_saving), false) }
                .doOnTerminate { dismissLoading() }
                .subscribe({ path -> finishWithPath(path, front) }, { e ->
                    errorLogger.accept(e)
                    // On failure no result is set and the screen stays open.
                    Toasts.showStringRes(R.string.save_error)
                })
        )
    }

    /**
     * Turns the JPEG upright by the angle of the shot; a front camera picture is mirrored so it
     * looks like the preview did.
     */
    private fun savePicture(data: ByteArray, angle: Int, front: Boolean): String {
        val bitmap: Bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        val upright = BitmapUtil.rotateAndFlip(bitmap, angle, front, false)!!
        // createCameraFilePath empties the folder first, so only the latest shot is kept there.
        val dir = File(getExternalFilesDir(null) ?: filesDir, "camera")
        val path = FileUtil.createCameraFilePath(dir.path)
        FileUtil.createDirectory(dir)
        return BitmapUtil.saveBitmap(upright, File(path), Bitmap.CompressFormat.JPEG)
    }

    private fun finishWithPath(path: String, front: Boolean) {
        // "reversal" is true only for a front camera shot, which savePicture has mirrored.
        setResult(Activity.RESULT_OK, Intent().putExtra("path", path).putExtra("reversal", front))
        finish()
    }
}
