/*
 * Shows one photo spec and turns a picture from the album, the in-app camera or the system camera
 * into an edit session for it. Each source returns through onActivityResult under its own request
 * code (26 album, 27 in-app camera, 28 system camera), and the presenter reports back through the
 * EditView callbacks, refreshView among them. refreshView checks the picture's pixel size against
 * the spec and then runs SpecEditDialog, at once or after a warning. When the dialog succeeds, the
 * editor opens with the extras this screen received. hasStartedAnotherActivity and chooseImgPath
 * carry state across the round trip, and chooseImgPath also survives in the saved instance state.
 */
package com.cymezo.idpicture.ui.activity.spec

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.global.Constants
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.edit.MarriedPictureEditActivity
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.takephoto.QQTakePhotoActivity
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoActivity
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoXActivity
import com.cymezo.idpicture.ui.dialog.SpecEditDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.loadSpecImage
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.toBackdropNameString
import java.io.File

/**
 * The detail of one spec (sizes, resolution, backdrops) with the album and camera entries. Extras:
 * "SPEC" the spec, "custom" 1 for a user-made size, and from the team screens "create_group" (the
 * team's optional infos) and "teamid"; all are passed on to the edit screen.
 */
class NewSpecDetailActivity : ActionBarActivity(), EditView {

    /**
     * Set in initData; every later use depends on initData not having returned early.
     */
    private lateinit var spec: PhotoSpec
    private var presenter: SpecPhotoPresenter? = null
    /**
     * 1 for a user-made size; here it is only passed on to the editor.
     */
    private var custom = 0
    private var optionalInfos: optional_infos? = null
    private var teamid: Int = 0

    /**
     * Set before the album or a camera starts and cleared in onResume, so repeated taps start one.
     */
    private var hasStartedAnotherActivity = false
    /**
     * The file the system camera writes to, or the path the in-app camera returned; deletePicture
     * removes this file.
     */
    private var chooseImgPath: String? = null
    /**
     * Album images keep this false, so deletePicture never removes them.
     */
    private var isImageFromCamera = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("chooseImgPath", chooseImgPath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored so a result under code 28 still finds its file if the screen was recreated
        // while the system camera was open.
        chooseImgPath = savedInstanceState?.getString("chooseImgPath")
    }

    override fun getLayoutId(): Int = R.layout.activity_spec_detail

    override fun initData() {
        val photoSpec: PhotoSpec? = intent.getParcelableExtra("SPEC")
        // Without a spec there is nothing to show.
        if (photoSpec == null) {
            finish()
            return
        }
        spec = photoSpec
        // The spec is also kept app-wide as currentSpec.
        App.instance.currentSpec = photoSpec
        custom = intent.getIntExtra("custom", 0)
        optionalInfos = intent.getParcelableExtra("create_group")
        teamid = intent.getIntExtra("teamid", 0)
        // The presenter is attached before any image can be loaded.
        presenter = SpecPhotoPresenter().also { it.attachView(this) }
        showSpec()
        // An expired spec shows a notice on top of the filled page, and that notice closes the
        // screen.
        checkSpec()
    }

    override fun initListeners() {
        findViewById<LinearLayout>(R.id.left).setOnThrottledClickListener {
            recordClick("050")
            toAlbum()
        }
        findViewById<LinearLayout>(R.id.right).setOnThrottledClickListener {
            recordClick("049")
            goTakePhoto()
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the album or a camera, even after a cancel, allows the next start.
        hasStartedAnotherActivity = false
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    private fun showSpec() {
        setTitleText(getString(R.string.specs_select_requirement))
        findViewById<TextView>(R.id.titleText).text = spec.name
        findViewById<TextView>(R.id.size1Text).text = spec.printText
        findViewById<TextView>(R.id.size2Text).text = spec.sizeText
        findViewById<TextView>(R.id.size3Text).text = spec.fileSizeText
        findViewById<TextView>(R.id.ppiValue).text = getString(R.string.ppi, spec.dpi)
        val backdrops = spec.backdrops
        // A spec without backdrops hides the colour row and its label.
        val bgVisibility = if (backdrops.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.bg).visibility = bgVisibility
        findViewById<TextView>(R.id.bgColor).visibility = bgVisibility
        if (!backdrops.isNullOrEmpty()) {
            findViewById<TextView>(R.id.bgColor).text = backdrops.toBackdropNameString()
        }
        // A null or empty requirement shows the no-requirement text.
        findViewById<TextView>(R.id.otherText).text = spec.otherRequirement.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.no_requirement)
        findViewById<TextView>(R.id.canSave).run {
            setCompoundDrawablesWithIntrinsicBounds(getDrawableCompat(R.drawable.success), null, null, null)
            text = getString(R.string.can_save)
        }
        findViewById<TextView>(R.id.canPrint).text =
            getString(R.string.can_print, getString(if (spec.hasPrinter) R.string.support else R.string.not_support))
        // Passing disposable ties the image load to this screen's subscriptions.
        findViewById<ImageView>(R.id.icon).loadSpecImage(spec, this, disposable)
    }

    /**
     * A spec without a people count is expired; the notice closes the screen.
     */
    private fun checkSpec() {
        if (spec.peopleCount == null) {
            AlertDialog.Builder(this)
                .setMessage(R.string.spec_expired)
                .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    private fun toAlbum() {
        // Request code 1003 asks for storage read. The first lambda starts the pick, and the third
        // offers the settings dialog for the read permission.
        permissionHelper.request(
            1003,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            {
                if (!hasStartedAnotherActivity) {
                    hasStartedAnotherActivity = true
                    startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 26)
                }
            },
            {},
            { showPermissionSettingDialog(getString(R.string.permission_read)) },
            getString(R.string.permission_read)
        )
    }

    private fun goTakePhoto() {
        // The in-app camera is used unless the preference is explicitly off.
        if (SharedPreferenceHelper.getBoolean("notUseSystemCamera", true)) {
            // The same guard as for the album, so repeated taps start one camera.
            if (hasStartedAnotherActivity) return
            hasStartedAnotherActivity = true
            val camera = when {
                // CameraX, when enabled, wins over the QQ camera.
                Constants.USE_CAMERA_X -> TakePhotoXActivity::class.java
                // The QQ camera takes one person only.
                spec.useQqCamera == true && spec.peopleCount == 1 -> QQTakePhotoActivity::class.java
                else -> TakePhotoActivity::class.java
            }
            startActivityForResult(Intent(this, camera), 27)
        } else {
            // The system camera path asks for the camera permission first, under request code
            // 1001.
            permissionHelper.request(
                1001,
                Manifest.permission.CAMERA,
                { dispatchTakePictureIntent() },
                {},
                { showPermissionSettingDialog(getString(R.string.permission_camera)) },
                getString(R.string.permission_camera)
            )
        }
    }

    private fun dispatchTakePictureIntent() {
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no app able to take pictures, no activity starts and onResume would not come to
        // clear the flag, so it is cleared here.
        if (takePictureIntent.resolveActivity(packageManager) == null) {
            Toasts.showStringRes(R.string.no_system_camera_to_use)
            hasStartedAnotherActivity = false
            return
        }
        // Without storage read the file goes to the app's private files directory instead of the
        // shared save path.
        val path = if (permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            FileUtil.createCameraFilePath(Constants.SAVE_ORIGINAL_PATH)
        } else {
            FileUtil.createCameraFilePath(filesDir.path)
        }
        chooseImgPath = path
        // The camera app gets a FileProvider content Uri, because a plain file Uri cannot be
        // handed to another app on newer Android versions.
        takePictureIntent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, "com.elvera.mugshot.provider", File(path))
        )
        startActivityForResult(takePictureIntent, 28)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored; onResume clears the start flag either way.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            26 -> {
                isImageFromCamera = false
                // The album Uri goes straight to the presenter, and a result without data is
                // dropped.
                data?.data?.let { presenter?.loadFromUri(it) }
            }
            // The in-app camera returns its file in the "path" extra.
            27 -> {
                // A result without the "path" extra is dropped.
                val path = data?.getStringExtra("path") ?: return
                isImageFromCamera = true
                chooseImgPath = path
                // The new photo is scanned into the media store so galleries can list it.
                BitmapUtil.scanMediaFile(path, this)
                // The "reversal" extra, false when absent, is passed to loadImage together with
                // the path.
                presenter?.loadImage(path, data.getBooleanExtra("reversal", false))
            }
            // The system camera wrote to the path chosen before it started.
            28 -> {
                val path = chooseImgPath ?: return
                isImageFromCamera = true
                BitmapUtil.scanMediaFile(path, this)
                // The file is read through a file Uri, the same way as an album pick.
                presenter?.loadFromUri(Uri.fromFile(File(path)))
            }
        }
    }

    override fun refreshView() {
        // If the presenter stored no bitmap, nothing happens and the loading stays shown.
        val bitmap = NewImages.currentBitmap ?: return
        hideLoading()
        // A photo below the spec's pixel size can still be used after a warning, or retaken.
        if (bitmap.width >= spec.widthPx ?: 0 && bitmap.height >= spec.heightPx) {
            startSegmentTask()
        } else {
            TwoButtonAlertDialog.Builder(this)
                .setTitle(getString(R.string.take_photo_result_dialog_title))
                .setMessage(getString(R.string.take_photo_result_dialog_tips1))
                .setPositiveButton(getString(R.string.take_photo_result_dialog_next)) {
                    recordClick("038")
                    startSegmentTask()
                }
                .setNegativeButton(getString(R.string.take_photo_result_dialog_camera)) {
                    // The undersized camera photo is deleted first, when deletion applies, and
                    // then a camera opens again.
                    deletePicture()
                    recordClick("049")
                    goTakePhoto()
                }
                .create().show()
        }
    }

    private fun toEdit() {
        // One person edits in PictureEditActivity, several in MarriedPictureEditActivity.
        val editor = if (spec.peopleCount == 1) PictureEditActivity::class.java else MarriedPictureEditActivity::class.java
        // The editor gets the same extras this screen was started with.
        startIntent(
            Intent(this, editor)
                .putExtra("SPEC", spec)
                .putExtra("custom", custom)
                .putExtra("create_group", optionalInfos)
                .putExtra("teamid", teamid)
        )
    }

    /**
     * Deletes the camera photo when the user turned "saveOrigin" off; album images stay.
     */
    private fun deletePicture() {
        // All three must hold: "saveOrigin" turned off (it is on by default), a camera photo, and
        // write permission granted. chooseImgPath is set on both camera paths, so the !! holds
        // whenever isImageFromCamera is true.
        if (!SharedPreferenceHelper.getBoolean("saveOrigin", true)
            && isImageFromCamera
            && permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            BitmapUtil.deleteMediaFile(this, chooseImgPath!!)
        }
    }

    override fun onImageLoaded() {
    }

    override fun showImage(bitmap: Bitmap) {
        hideLoading()
        // The bitmap itself is not used here; the editor opens with the spec extras.
        toEdit()
    }

    override fun showError(e: Throwable) {
        hideLoading()
        TwoButtonAlertDialog.Builder(this)
            .setTitle(HttpErrorHandler.getDisplayMessage(e))
            .setPositiveButton(getString(R.string.retry)) {
                // Only a server error can be retried with the same spec.
                if (e is ApiException) {
                    startSegmentTask()
                }
            }
            .create().show()
    }

    /**
     * The photo is checked and cut out for the spec in SpecEditDialog; the edit screen opens with
     * the result.
     */
    private fun startSegmentTask() {
        // SpecEditDialog takes three lambdas: success opens the editor, an error goes to
        // showError, and the third deletes the camera photo and opens a camera again.
        SpecEditDialog(this, spec).show({ toEdit() }, { showError(it) }, {
            deletePicture()
            goTakePhoto()
        })
    }

    override fun showErrorDialog(e: Throwable) {
        // A failed decode also removes the camera photo, hides the loading and drops the
        // presenter's pending work.
        Toasts.showShort(getString(R.string.loading_picture_fail))
        LogUtil.e(e.localizedMessage)
        deletePicture()
        hideLoading()
        presenter?.clearDisposables()
    }

    override fun hideLoading() {
        // Hiding the loading is handed to the base activity's dismissLoading.
        dismissLoading()
    }
}
