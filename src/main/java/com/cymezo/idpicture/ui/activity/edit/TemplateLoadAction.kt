/*
 * Loads a template image when a hint dialog action fires, then lays the template out on the edit
 * screen. Invoking it starts an Rx chain, adds the subscription to the activity's disposables and
 * dismisses the dialog without waiting for the result. On success, the bitmap becomes the mode
 * bitmap, and the text stickers and logo frame are scaled into view space. The current mode is
 * then selected again. On failure, loading is hidden and a toast is shown.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.widget.ImageView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.dialog.HintDialog
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.EditImages
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.view.StickerText
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal class TemplateLoadAction(
    private val activity: NewPictureEditActivity,
    private val dialog: HintDialog,
    private val templateIndex: Int
) : () -> Unit {
    override fun invoke() {
        // Adding the subscription to the activity's disposables ties its lifetime to the
        // activity's other subscriptions.
        val disposables = activity.disposables
        // The callable defers the image load until subscription, and its errors pass through the
        // shared error mapper before they reach onTemplateLoadError.
        Observable
            .fromCallable { loadTemplateBitmap(activity, templateIndex) }
            .compose(HttpErrorHandler.createErrorMapper<Bitmap>())
            .doOnSubscribe { disposable -> showProgress(activity, disposable) }
            .subscribe(
                { bitmap -> applyTemplateBitmap(activity, templateIndex, bitmap) },
                { error -> onTemplateLoadError(activity, error) }
            )
            .also { disposables.add(it) }
        dialog.dismiss()
    }

    private fun loadTemplateBitmap(activity: NewPictureEditActivity, templateIndex: Int): Bitmap {
        return ImageLoader.loadBitmap(activity.templateResults[templateIndex].imagePath)
    }

    private fun applyTemplateBitmap(activity: NewPictureEditActivity, templateIndex: Int, bitmap: Bitmap) {
        activity.hideLoading()
        activity.findViewById<com.cymezo.idpicture.view.IMGView>(R.id.frame)?.clearStickers()
        val imgView = activity.findViewById<ImageView>(R.id.img)
        // View-to-template ratio, used for all text and logo coordinates below; for example, a 540
        // px wide view and a template width of 1080 give 0.5.
        val scale = imgView.width.toFloat() /
            activity.templateResults[templateIndex].sizes[0].toFloat()
        // Scales the bitmap to the view size times previewScale and passes null as the second
        // bitmap; photoSpec must already be set or the !! throws.
        EditImages.setModeBitmaps(
            BitmapUtil.scaleToFit(
                (imgView.width * activity.previewScale).toInt(),
                (imgView.height * activity.previewScale).toInt(),
                bitmap
            ),
            null,
            activity.photoSpec!!
        )
        // Each text position is scaled and shifted by fixed offsets; with scale 0.5, x = 300
        // becomes 300 * 0.5 - 50 * 0.5 = 125.
        for (text in activity.templateResults[templateIndex].layout.textPositions) {
            activity.findViewById<com.cymezo.idpicture.view.IMGView>(R.id.frame).addTextSticker(
                StickerText(
                    text.text,
                    Color.parseColor(text.color),
                    text.size * scale,
                    Typeface.defaultFromStyle(Typeface.NORMAL)
                ),
                text.x * scale - 50 * scale,
                text.y * scale - 26 * scale
            )
        }
        val logo = activity.templateResults[templateIndex].layout.logo
        // Logo frame in view coordinates; the last argument is 12 scaled the same way.
        activity.applyFrameLayout(
            logo.left * scale,
            logo.top * scale,
            logo.size[0].toFloat() * scale,
            logo.size[1].toFloat() * scale,
            logo.radius * scale,
            12 * scale
        )
        // Gives the same logo bounds multiplied again by previewScale, with width, height and
        // radius truncated to Int.
        com.cymezo.idpicture.util.EditImages.setLogoBounds(
            logo.left * activity.previewScale * scale,
            logo.top * activity.previewScale * scale,
            (logo.size[0].toFloat() * activity.previewScale * scale).toInt(),
            (logo.size[1].toFloat() * activity.previewScale * scale).toInt(),
            (logo.radius * activity.previewScale * scale).toInt()
        )
        // Applies the current mode index again once the bitmaps and layout have changed.
        activity.selectMode(activity.modeIndex)
    }

    private fun showProgress(activity: NewPictureEditActivity, disposable: Disposable?) {
        // Runs when the chain is subscribed, so the loading dialog appears before the image load
        // starts.
        activity.showLoadingDialog(R.drawable.making, "证件照制作中")
    }

    private fun onTemplateLoadError(activity: NewPictureEditActivity, error: Throwable) {
        activity.hideLoading()
        // With no network, the no_internet message is shown and the method returns early; any
        // other error gets a long generic toast.
        if (HttpErrorHandler.isNoNetwork()) {
            Toasts.showShort(activity.getString(R.string.no_internet))
            return
        }
        Toasts.showLong("模板加载失败，请重试")
    }
}
