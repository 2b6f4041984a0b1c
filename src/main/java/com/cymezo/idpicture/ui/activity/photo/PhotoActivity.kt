/*
 * Runs an online studio screen with three throttled actions: opening the studio web page in
 * PhotoWebActivity, copying a fixed account string to the clipboard, and saving a bundled image to
 * the device. Saving runs saveIcon on the app's io scheduler and returns to the main thread for
 * the toasts. The subscription is added to the inherited disposable container.
 */
package com.cymezo.idpicture.ui.activity.photo

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.global.GlobalConfig
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.webinfo.PhotoWebActivity
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import java.io.File

class PhotoActivity : ActionBarActivity() {

  override fun getLayoutId(): Int = R.layout.activity_photo

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setTitleText("线上相馆")

    findViewById<RelativeLayout>(R.id.next).setOnThrottledClickListener {
      recordClick("156")
      trackEventWithDetail("在线相馆H5页", "进入相馆")
      // The URL is the configured studio base with an appid query appended; the extras also carry
      // OPEN_WITH_WEB_VIEW set to true and an empty from value.
      startIntent(
          Intent(this, PhotoWebActivity::class.java)
              .putExtra("url", GlobalConfig.instance.photoStudioUrl() + "?appid=YOUR_APP_ID")
              .putExtra("OPEN_WITH_WEB_VIEW", true)
              .putExtra("from", "")
      )
    }

    findViewById<ImageView>(R.id.code).setOnThrottledClickListener {
      savePhoto()
    }

    findViewById<View>(R.id.copy).setOnThrottledClickListener {
      try {
        // Any exception from the copy is swallowed, so the success toast appears only when the
        // copy call returns normally.
        IntentUtil.copy(this,"copywechat","demo_account")
        Toasts.showLong("复制成功")
      }catch (e:Exception){

      }
    }

  }

  /**
   * A saving toast shows on subscription, and dismissLoading runs on both completion and error;
   * the two outcomes differ only in the toast text.
   */
  fun savePhoto() {
    disposable.add(
      Observable.fromCallable { saveIcon() }
        .subscribeOn(App.instance.ioScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe {
          showToastRes(R.string.saving)
        }
        .doOnTerminate {
          dismissLoading()
        }
        .subscribe(
          {
            Toasts.showError(Throwable("保存成功"))
          },
          { Toasts.showError(Throwable("保存失败")) })
    )
  }

  /**
   * Every save writes the same fixed file name in AppPaths.ROOT_DIR. The directory is created
   * first so the write has a parent.
   */
  private fun saveIcon() {

    val dir = File(AppPaths.ROOT_DIR)
    FileUtil.createDirectory(dir)
    val drawableToBitmap = File(dir, "智能证件照小助手.jpg")
    // The image comes from a bundled drawable resource, not from a user photo.
    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_zing)

    BitmapUtil.saveWithExif(bitmap, dir, drawableToBitmap.name, null, null, 300)
    // This runs only after saveWithExif returns, and it receives a File for the same path, so the
    // media scan sees the written image.
    FileUtil.scanMediaFile(drawableToBitmap, this)
  }
}
