/*
 * Shows a team member's photo composed with the spec's first backdrop and the member's caption,
 * and closes on a tap. The image is loaded and composed inside an RxJava chain started in
 * onCreate, and that work is disposed when the dialog stops.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.orders_infos
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * A team member's photo, large, on the spec's first backdrop with the member's caption; a tap
 * closes it.
 */
class ImageScaleDialog(context: Context, private val spec: PhotoSpec, private val item: orders_infos) :
    BaseDialog(context) {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image_scale)
        val image = findViewById<ImageView>(R.id.img)
        image.setOnThrottledClickListener { dismiss() }
        // The photo is loaded from item.imageUrl and composed with getOrNull(0), so a spec with no
        // backdrops passes null instead of throwing. A load or compose error is shown as a toast,
        // and the image stays empty.
        disposables.add(Observable.fromCallable {
            BitmapUtil.composeFinalPhoto(null, ImageLoader.loadBitmap(item.imageUrl), spec.backdrops.getOrNull(0), spec, item.caption, App.instance)
        }
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ image.setImageBitmap(it) }) { Toasts.showError(it) })
    }

    /**
     * clear disposes the pending load, so a result that arrives late is not set on a dialog that
     * has been closed.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }
}
