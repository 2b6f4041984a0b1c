/*
 * Shows a centered XPopup that offers to save a bundled QR-code drawable as a PNG into the app's
 * root directory. Tapping submit asks PermissionHelper for write-storage permission, and the save
 * runs only in the granted callback. Decoding and writing run on the app's IO scheduler, and the
 * result toast is shown on the main thread. The subscription is added to the optional
 * CompositeDisposable so that its owner can dispose of it.
 */
package com.cymezo.idpicture.ui.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.PermissionHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import com.lxj.xpopup.core.CenterPopupView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File

@SuppressLint("ViewConstructor")
class WechatAddDialog(
    val activity: Context,
    val permissionHelper: PermissionHelper,
    var disposables: CompositeDisposable? = null
) : CenterPopupView(activity) {

    override fun getImplLayoutId() = R.layout.dialog_wechat_add

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close).apply {
            setOnThrottledClickListener {
                dismiss()
            }
        }

        findViewById<TextView>(R.id.submit).apply {
            setOnThrottledClickListener {
                // Granted: save the QR code; denied permanently: offer the settings dialog
                permissionHelper.request(
                    PermissionHelper.Code.WRITE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    { saveImage() },
                    {},
                    { showPermissionDeniedDialog() },
                    activity.getString(R.string.permission_save_photo)
                )
                // The popup closes as soon as the request is issued, before the user answers, so
                // the save and denial callbacks use only the captured activity and
                // permissionHelper.
                dismiss()
            }
        }
    }

    private fun saveImage() {
        trackEventWithDetail("微信交流弹窗", "保存二维码至相册")
        // When disposables is null, the safe call skips its argument entirely, so no Observable is
        // built and nothing is saved.
        disposables?.add(
            Observable.fromCallable {
                // Any exception thrown while creating the directory, decoding the drawable or
                // writing the file reaches the error callback and is shown through
                // Toasts.showError.
                decodeAndSaveQrCode()
            }
                .subscribeOn(App.instance.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { Toasts.showLong("保存成功") },
                    { Toasts.showError(it) }
                )
        )
    }

    private fun decodeAndSaveQrCode() {
        val cacheDirFile = File(AppPaths.ROOT_DIR)
        FileUtil.createDirectory(cacheDirFile)
        val bitmap = BitmapFactory.decodeResource(
            activity.getResources(),
            R.drawable.icon_wechat_contact
        )
        // The fixed file name means every save targets the same file, and the returned path is
        // passed to scanMediaFile.
        BitmapUtil.saveEdit(bitmap, cacheDirFile, "微信助手.png").also { path ->
            BitmapUtil.scanMediaFile(path, activity)
        }
    }

    /**
     * Built with the activity context, and its positive button opens this app's system settings
     * page.
     */
    private fun showPermissionDeniedDialog() {
        TwoButtonAlertDialog.Builder(activity)
            .setPositiveButton(activity.getString(R.string.to_setting)) {
                // 从这里打开系统设置界面
                IntentUtil.openAppSettings(activity)
            }
            .setTitle(activity.getString(R.string.save_error))
            .setMessage(activity.getString(R.string.image_save_error_without_permission))
            .create()
            .show()
    }
}
