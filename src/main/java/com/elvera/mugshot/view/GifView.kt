/*
 * Shows an animated drawable resource inside an inflated SimpleDraweeView by loading it through
 * Fresco. Playback starts only once the final image has been set. The resource id comes from the
 * GifView styleable or from the argument to start. Each call to start builds a new controller and
 * swaps it onto the drawee.
 */
package com.elvera.mugshot.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.elvera.mugshot.R
import com.elvera.mugshot.http.RxSchedulers
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class GifView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The drawable to play. A value of 0 means none, and start then does nothing.
     */
    private var resourceId: Int = 0

    var onFinish: (() -> Unit)? = null

    init {
        inflate(context, R.layout.gif_holder, this)
        var attrsArray = context.obtainStyledAttributes(attrs, R.styleable.GifView)
        // Reads index 0 of the GifView styleable. If the attribute is absent, the id stays 0.
        resourceId = attrsArray.getResourceId(0, 0)
        attrsArray.recycle()
    }

    // Plays the animation; a non-zero duration stops it after that many milliseconds and calls onFinish.
    fun start(duration: Long, image: Int? = null) {
        // A passed image overwrites the stored id, so later calls with a null image replay it.
        image?.let { resourceId = image }

        resourceId.takeIf { it != 0 }?.let { res ->
            val request = ImageRequestBuilder.newBuilderWithResourceId(res).build()

            val controllerListener = object : BaseControllerListener<ImageInfo>() {
                @SuppressLint("CheckResult")
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    // Playback must start here because the controller disables auto-play.
                    animatable?.start()
                    if (duration != 0L) {
                        // The timer emits once after duration. Any error from this chain is
                        // swallowed by NoOpErrorConsumer.
                        Observable.timer(duration, TimeUnit.MILLISECONDS)
                                .compose(RxSchedulers.ioToMain())
                                .subscribe({
                                    animatable?.stop()
                                    onFinish?.invoke()
                                }, NoOpErrorConsumer)
                    }
                }
            }

            val controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(request.sourceUri)
                    .setAutoPlayAnimations(false)
                    .build()

            val holder = findViewById<SimpleDraweeView>(R.id.holder)
            // Assigning the controller replaces whatever an earlier start call had set on the
            // holder.
            holder.controller = controller
        }
    }
}
