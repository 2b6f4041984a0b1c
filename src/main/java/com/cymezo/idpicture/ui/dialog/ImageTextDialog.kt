/*
 * Shows a dialog built around an image, with a close icon and an optional text button, on a
 * transparent window background. Tapping the image runs action and tapping the text runs onButton,
 * but neither closes the dialog; only the close icon does. The layout is inflated in onCreate,
 * which also hides the text region, so the setters find their views only after the dialog is shown
 * or created, and setTextRegion must then be called with text to reveal the button.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.Action

class ImageTextDialog(context: Context) : Dialog(context, R.style.normal_dialog) {
  var action: Action? = null

  var onButton: Action? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.window?.setBackgroundDrawableResource(android.R.color.transparent)
    setContentView(R.layout.dialog_bg_image)
    findViewById<ImageView>(R.id.close).setOnThrottledClickListener { dismiss() }
    findViewById<ImageView>(R.id.image).setOnThrottledClickListener {
      action?.invoke()
    }
    findViewById<TextView>(R.id.textView).setOnThrottledClickListener {
      onButton?.invoke()
    }
    setTextRegion()
  }

  fun setImageResId(id: Int?) {
    id ?: return
    findViewById<ImageView>(R.id.image).setImageResource(id)
  }

  fun setCloseIcon(id: Int?) {
    id ?: return
    findViewById<ImageView>(R.id.close).setImageResource(id)
  }

  fun hideCloseButton() {
    findViewById<ImageView>(R.id.close).visibility = View.GONE
  }

  /**
   * Blank or null text, such as "" or "  ", hides the region and ignores the other arguments.
   * Otherwise text, color and background are applied, a null background clears any existing one,
   * and height is taken in dp and must not be null.
   */
  fun setTextRegion(
    text: String? = null,
    color: Int = getColorCompat(context, R.color.White),
    background: Drawable? = null,
    height: Float? = 32f
  ) {
    if (text.isNullOrBlank()) {
      findViewById<FrameLayout>(R.id.textRegion).visibility = View.GONE
    } else {
      findViewById<FrameLayout>(R.id.textRegion).visibility = View.VISIBLE
      findViewById<TextView>(R.id.textView).text = text
      findViewById<TextView>(R.id.textView).background = background
      findViewById<TextView>(R.id.textView).setTextColor(color)

      findViewById<FrameLayout>(R.id.textRegion).run {
        val params = layoutParams
        params.height = AppUtil.dpToPx(height!!)
        layoutParams = params
      }
    }
  }

  fun setImageBitmap2(bitmap: Bitmap?) {
    // A null bitmap keeps whatever image is already shown.
    if (bitmap == null) return
    findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
  }

  fun setImageDrawable2(drawable: Drawable) {
    findViewById<ImageView>(R.id.image).setImageDrawable(drawable)

  }
}
