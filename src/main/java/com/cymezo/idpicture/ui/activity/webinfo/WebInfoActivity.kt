/*
 * Shows a URL taken from the "url" intent extra, either in a Chrome Custom Tab or in the embedded
 * WebView. initData normalises the url field. onCreate then prefers Chrome when it is installed
 * and openWithWebView is false, and otherwise goes through checkAndLoad. checkAndLoad picks a
 * bundled asset page when offline, or the live URL when online. loadUrl configures the WebView,
 * and each progress report replaces the progress-bar animator. Page JavaScript can call savePoster
 * to download an image, which is saved to the public Pictures directory if write permission is
 * granted and to internal storage if not.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.browser.customtabs.CustomTabsIntent

import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.activity.spec.SpecSearchActivity

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_web_info.*

import java.io.File

open class WebInfoActivity : ActionBarActivity() {

  /**
   * Later code dereferences this with !!, so it relies on initData having stored a non-blank
   * value.
   */
  private var url: String? = ""
  private lateinit var progressAnimator: ObjectAnimator

  override fun getLayoutId() = R.layout.activity_web_info

  override fun initData() {
    hideHint()
    // Colour 0 is fully transparent ARGB, so the activity background shows until a page draws.
    webView.setBackgroundColor(0)
    webView.visibility = View.INVISIBLE
    url = intent.getStringExtra("url")
    // A missing or blank extra finishes the activity, and the return keeps a null url away from
    // Uri.parse.
    if (url.isNullOrBlank()) {
      finish()
      return
    }

    val uri = Uri.parse(url)

    if (uri.scheme == null) {
      url = "https://${url!!}"
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitleText("")

    val hasChrome = AppUtil.isPackageInstalled(this, "com.android.chrome")
    // A failed Custom Tab launch falls back to the in-app WebView rather than leaving a blank
    // screen.
    if (hasChrome && !openWithWebView()) {
      try {
        launchChrome()
      } catch (e: ActivityNotFoundException) {
        checkAndLoad()
      }
    } else {
      checkAndLoad()
    }

    // Tapping the hint retries the load, for example after the no-internet message.
    hint.setOnClickListener { checkAndLoad() }
  }

  private fun launchChrome() {
    val intent = CustomTabsIntent.Builder()
        .setStartAnimations(this, R.anim.anim_enter_fade_in, R.anim.anim_enter_fade_out)
        .setExitAnimations(this, R.anim.anim_exit_fade_in, R.anim.anim_exit_fade_out)
        .setShowTitle(true)
        .setToolbarColor(getColorCompat(R.color.White))
        .build()
    // Pinning the package makes Chrome itself handle the tab, not whatever browser is the default.
    intent.intent.`package` = "com.android.chrome"
    intent.launchUrl(this, Uri.parse(url))
    // Finishing leaves only the Custom Tab on screen, so backing out of it skips this empty
    // activity.
    finish()
  }

  /**
   * Subclasses can override this; otherwise the extra decides, defaulting to false.
   */
  open fun openWithWebView() = intent.getBooleanExtra("OPEN_WITH_WEB_VIEW", false)

  private fun checkAndLoad() {
    // Offline, the checks match substrings in order and the first match wins; unmatched URLs show
    // a toast and the retry hint.
    if (HttpErrorHandler.isNoNetwork()) {
      // Without a connection, known pages are served from bundled assets
      when {
        url!!.contains("photo-service.example/uniPrivacy/privacy.html") -> {
          hideHint()
          loadUrl("file:///android_asset/privacy-znzjz.html?product_name=智能证件照")
        }
        url!!.contains("photo-service.example/treaty/agree.html") -> {
          hideHint()
          loadUrl("file:///android_asset/agree.html?name=智能证件照")
        }
        url!!.contains("photo-service.example/partner") -> {
          hideHint()
          loadUrl("file:///android_asset/leqi.html")
        }
        else -> {
          Toasts.showShort(applicationContext.getString(R.string.no_internet))
          hintNoInternet()
        }
      }
    } else {
      hideHint()
      loadUrl(url!!)
    }
  }

  private fun hideHint() {
    hint.visibility = View.GONE
  }

  private fun hintNoInternet() {
    hint.text = getString(R.string.web_info_no_internet)
    hint.visibility = View.VISIBLE
  }

  private fun setProgressCompleteListener() {
    progressAnimator.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Only a run that ends at 100 hides the bar; listeners are then removed so later ends
        // don't fire this again.
        if (progressBar.progress == 100) {
          progressBar.visibility = View.GONE
          progressAnimator.removeAllListeners()
        }
      }
    })
  }

  override fun onBackClicked() {
    // Back walks the page history first and leaves the activity only when there is none.
    if (webView.canGoBack()) {
      webView.goBack()
    } else {
      onBackPressed()
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun loadUrl(loadingUrl: String) {
    webView.apply {
      webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
          super.onProgressChanged(view, newProgress)
          setProgressAnimation(newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
          super.onReceivedTitle(view, title)
          setTitleText(view.title)
        }
      }
      // Obtained from an overridable factory so subclasses can supply their own client.
      webViewClient = this@WebInfoActivity.webViewClient()

      // Downloads are handed to whatever app handles ACTION_VIEW for the link.
      setDownloadListener { url, _, _, _, _ ->
        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
      }

      visibility = View.VISIBLE

      settings.apply {
        javaScriptEnabled = true
        // This compares the normalised field, not loadingUrl. The tutorial page keeps default
        // caching and shows the bottom bar, and every other URL bypasses the cache.
        when (this@WebInfoActivity.url) {
          "http://www.photo-service.example/app-tutorial/?app=智能证件照" -> {
            cacheMode = WebSettings.LOAD_DEFAULT
            this@WebInfoActivity.bottom.visibility = View.VISIBLE
            button.setOnClickListener {
              // Coming from the camera, the button just returns; otherwise it records click "021"
              // and opens the spec search.
              if (intent.getStringExtra("from") == "from camera") {
                onBackPressed()
              } else {
                recordClick("021")
                startIntent(Intent(this@WebInfoActivity, SpecSearchActivity::class.java))
              }
            }
          }
          else -> {
            cacheMode = WebSettings.LOAD_NO_CACHE
          }
        }
        databaseEnabled = true
        domStorageEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
      }
      // The hook runs after settings are applied and just before the load.
      doBeforeLoad()
      LogUtil.d(loadingUrl + " " + webView.settings.userAgentString)
      // Inside apply this resolves to WebView.loadUrl, not a recursive call to this method.
      loadUrl(loadingUrl)
    }
  }

  protected open fun doBeforeLoad() {}

  protected open fun webViewClient(): WebInfoWebViewClient = WebInfoWebViewClient(this)

  override fun onDestroy() {
    super.onDestroy()
    // The WebView is paused before being destroyed so page activity stops first.
    webView.onPause()
    webView.destroy()
  }

  /**
   * Receives each save outcome, true or false; it does nothing here.
   */
  fun onSaveResult(saved: Boolean) {}

  @JavascriptInterface
  fun savePoster(url: String) {
    fetchDialogImage(url)
  }

  fun fetchDialogImage(url: String) {
    // With no scheduler set, the download runs on the subscribing thread. Errors go through the
    // mapper and are then dropped by IgnoreErrorConsumer, so a failed download shows nothing.
    Observable.fromCallable(UrlBitmapLoader(url))
        .compose(HttpErrorHandler.createErrorMapper())
        .subscribe({ bitmap ->
          bitmapToSave(bitmap)
        }, IgnoreErrorConsumer)
  }

  private fun bitmapToSave(bitmap: Bitmap) {
    // The grant branch writes to public Pictures, adding a trailing separator, and the denial
    // branch falls back to the app's filesDir.
    permissionHelper.request(1002,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        {
          val storeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
          saveToPath(bitmap, storeDir.absolutePath + File.separator)
        },
        {
          val dir = filesDir
          saveToPath(bitmap, dir.path)
        },
        NoOpAction,
        null
        )
  }

  private fun saveToPath(bitmap: Bitmap, saveDir: String) {
    // A millisecond timestamp gives each save its own file name.
    val file = File(saveDir, "${System.currentTimeMillis()}.jpg")
    val path = BitmapUtil.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG)

    // An empty or null path means saveBitmap did not write the file.
    if (path.isNullOrEmpty()) {
      Toasts.showShort("保存失败")
      onSaveResult(false)
    } else {
      showSaveResult(path)
    }
  }

  private fun showSaveResult(path: String) {
    // The file's existence is checked again before reporting success.
    if (File(path).exists()) {
      Toasts.showShort("保存成功")
      onSaveResult(true)
    } else {
      Toasts.showShort("保存失败")
      onSaveResult(false)
    }
  }

  private fun setProgressAnimation(progress: Int) {
    progressBar.visibility = View.VISIBLE
    val current = progressBar.progress
    // The remaining distance and closeness to 100 stretch the animation
    var duration = (progress - current) * ((100 - progress) / 20 + 2) * 3
    // Progress lower than the bar's value gives a negative duration, which is clamped to an
    // instant jump.
    if (duration < 0) {
      duration = 0
    }
    if (::progressAnimator.isInitialized) {
      // Listeners are removed before cancel because cancel ends the animation, and the old end
      // listener could otherwise hide the bar mid-load.
      progressAnimator.removeAllListeners()
      progressAnimator.cancel()
    }
    // Each animation starts from the bar's current value, so interrupted runs continue smoothly.
    progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", current, progress).setDuration(duration.toLong())
    setProgressCompleteListener()
    progressAnimator.interpolator = AccelerateDecelerateInterpolator()
    progressAnimator.start()
  }
}
