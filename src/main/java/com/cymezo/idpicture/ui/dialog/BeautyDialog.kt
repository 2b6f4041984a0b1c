/*
 * Shows a full-screen, edge-to-edge dialog with the beauty layout, whose two buttons each log an
 * analytics event, run a caller-supplied callback and then close it. Callers set onAction and
 * onDisAction before a button is tapped; an unset callback is simply skipped.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.view.maskEdit.Action

class BeautyDialog(context: Context) : Dialog(context, R.style.full_screen_dialog1),
  PhotoSourceDialog.Listener {

  var onAction: Action? = null
  var onDisAction: Action? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_beauty)
    val sdkInt = Build.VERSION.SDK_INT
    val window = window
    window?.decorView?.systemUiVisibility = 1280
    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window?.statusBarColor = Color.TRANSPARENT
    // Only from API 29 up, the window is allowed to draw into the display cutout area on the short
    // edges of the screen.
    if (sdkInt > 28) {
      val attributes = window!!.attributes
      attributes.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
      window.attributes = attributes
    }
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    findViewById<ImageView>(R.id.back).setImageResource(R.drawable.icon_spec_close)
    // The callback runs before dismiss, so it still sees the dialog as showing.
    findViewById<TextView>(R.id.next).setOnThrottledClickListener {
      trackEventWithDetail("智能精修美颜页", "使用精修美颜照")
      onAction?.invoke()
      dismiss()

    }
    findViewById<ImageView>(R.id.back).setOnThrottledClickListener {
      trackEventWithDetail("智能精修美颜页", "返回")
      onDisAction?.invoke()
      dismiss()
    }
  }

  /**
   * Left empty so Dialog's back-press and outside-touch handling, which go through cancel, cannot
   * close it; only the dismiss calls in the two button listeners do.
   */
  override fun cancel() {

  }

  override fun onCameraSelected() {
  }

  override fun onAlbumSelected() {
  }
}
