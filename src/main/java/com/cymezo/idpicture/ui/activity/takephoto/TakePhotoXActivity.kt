/*
 * Hands the shot to the system camera app and returns the result in the same form as the in-app
 * camera. openSystemCamera picks a file path, keeps it in photoPath and passes the camera a
 * FileProvider uri for it. photoPath is saved with the instance state, so onActivityResult still
 * finds the file if the screen was recreated while the camera app was open.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.PermissionHelper
import com.cymezo.idpicture.util.Toasts
import io.reactivex.Observable
import java.io.File

/**
 * 用系统相机拍照：照片写到应用目录，按 EXIF 摆正后把路径放在 "path" 里返回，和应用内相机的结果一样。
 */
class TakePhotoXActivity : ActionBarActivity() {

    private var photoPath: String? = null

    override fun getLayoutId() = R.layout.activity_take_photo_x

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before super.onCreate, so the path is already back before any setup the base
        // class runs.
        photoPath = savedInstanceState?.getString(KEY_PHOTO_PATH)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PHOTO_PATH, photoPath)
    }

    override fun initData() {
        // A restored path means the system camera was already launched; it is not launched again,
        // and the pending result is awaited.
        if (photoPath != null) return
        permissionHelper.request(
            PermissionHelper.Code.CAMERA,
            PermissionHelper.Permission.CAMERA,
            { openSystemCamera() },
            { finish() },
            { showPermissionSettingDialog(getString(R.string.permission_camera)) },
            getString(R.string.permission_camera)
        )
    }

    private fun openSystemCamera() {
        val dir = File(getExternalFilesDir(null) ?: filesDir, "camera")
        val path = FileUtil.createCameraFilePath(dir.path)
        FileUtil.createDirectory(dir)
        // Stored before launching, so both the saved state and onActivityResult can find the file.
        photoPath = path
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", File(path)))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            // With no app able to take ACTION_IMAGE_CAPTURE this throws, and the catch shows a
            // toast and closes the screen.
            startActivityForResult(intent, REQUEST_SYSTEM_CAMERA)
        } catch (e: Exception) {
            Toasts.showStringRes(R.string.no_system_camera_to_use)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SYSTEM_CAMERA) return
        val path = photoPath
        // A cancelled shot, or a camera app that wrote nothing, closes the screen without a result.
        if (resultCode != Activity.RESULT_OK || path == null || !File(path).exists()) {
            finish()
            return
        }
        disposable.add(
            Observable.fromCallable {
                val upright = BitmapUtil.rotateByExif(path, BitmapUtil.loadBitmapFromUrl(path))
                // The upright bitmap overwrites the shot at the same path, and the path saveBitmap
                // returns is what goes back to the caller.
                BitmapUtil.saveBitmap(upright, File(path), Bitmap.CompressFormat.JPEG)
            }
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ saved ->
                    setResult(Activity.RESULT_OK, Intent().putExtra("path", saved).putExtra("reversal", false))
                    // "reversal" is always false here, so a system camera photo is never treated
                    // as mirrored.
                    finish()
                }, { e ->
                    TakePhotoXActivityErrorLogger.accept(e)
                    Toasts.showStringRes(R.string.save_error)
                    // On a failed save the screen closes without setting a result.
                    finish()
                })
        )
    }

    companion object {
        private const val REQUEST_SYSTEM_CAMERA = 28
        private const val KEY_PHOTO_PATH = "photo_path"
    }
}
