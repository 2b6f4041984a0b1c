/*
 * Shows three animated GIF demos, each in its own drawee view with a matching progress bar.
 * initData builds one Fresco controller per view, each pointing at a remote GIF with animations
 * set to play automatically, and attaches it to its view. Each controller's listener hides only
 * its own progress bar once the final image is set. The three blocks share no state and differ
 * only in URI, view id and progress id, so a new demo needs all three values changed together.
 */
package com.cymezo.idpicture.ui.activity.main

import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity

class GifActivity : ActionBarActivity() {
    /**
     * Overrides the base class hook that supplies this screen's layout resource.
     */
    override fun getLayoutId(): Int = R.layout.activity_gif

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("模版编辑演示")

    }

    override fun initData() {
        super.initData()

         // First demo: setAutoPlayAnimations(true) makes Fresco start the GIF as soon as it is
         // decoded, with no manual start through the Animatable.
         val controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("https://media.example/banner/replace.gif"))
                .setControllerListener(object : ControllerListener<ImageInfo>{
                    // The other callbacks are empty, so submits, intermediate images, failures and
                    // releases leave the screen unchanged.
                    override fun onSubmit(id: String?, callerContext: Any?) {}
                    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {}
                    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {}
                    override fun onFailure(id: String?, throwable: Throwable?) {}
                    override fun onRelease(id: String?) {}
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        // Hides progress, the bar paired with fresco_git_sdv, so the spinner stays
                        // up until the complete GIF is ready.
                        findViewById<ProgressBar>(R.id.progress).setVisibility(android.view.View.GONE)
                    }
                }).build()
        // Until the controller is set on the view, the builder only holds configuration and no
        // image is shown in it.
        findViewById<SimpleDraweeView>(R.id.fresco_git_sdv).setController(controller)

        // Second demo with the same setup, paired with fresco_git_sdv1 and progress1.
        val controller1 = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("https://media.example/banner/edit.gif"))
                .setControllerListener(object : ControllerListener<ImageInfo>{
                    override fun onSubmit(id: String?, callerContext: Any?) {}
                    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {}
                    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {}
                    override fun onFailure(id: String?, throwable: Throwable?) {}
                    override fun onRelease(id: String?) {}
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        // Hides only progress1, leaving the other two bars to their own
                        // controllers.
                        findViewById<ProgressBar>(R.id.progress1).setVisibility(android.view.View.GONE)
                    }
                }).build()
        findViewById<SimpleDraweeView>(R.id.fresco_git_sdv1).setController(controller1)

        // Third demo; its URI holds a percent-encoded space (%20) before the extension, which
        // Uri.parse keeps as written.
        val controller2 = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("https://media.example/banner/split%20.gif"))
                .setControllerListener(object : ControllerListener<ImageInfo>{
                    override fun onSubmit(id: String?, callerContext: Any?) {}
                    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {}
                    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {}
                    override fun onFailure(id: String?, throwable: Throwable?) {}
                    override fun onRelease(id: String?) {}
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        // Hides only progress2, the bar paired with fresco_git_sdv2.
                        findViewById<ProgressBar>(R.id.progress2).setVisibility(android.view.View.GONE)
                    }
                }).build()
        findViewById<SimpleDraweeView>(R.id.fresco_git_sdv2).setController(controller2)
    }
}
