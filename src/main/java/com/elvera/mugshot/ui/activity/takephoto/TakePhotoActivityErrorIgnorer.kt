package com.elvera.mugshot.ui.activity.takephoto

import io.reactivex.functions.Consumer

// RxJava error consumer that ignores errors.
internal object TakePhotoActivityErrorIgnorer : Consumer<Throwable> {
    /**
     * Passing this as onError keeps errors away from RxJavaPlugins' default handler.
     */
    override fun accept(e: Throwable) {
        // Errors are intentionally ignored
    }
}
