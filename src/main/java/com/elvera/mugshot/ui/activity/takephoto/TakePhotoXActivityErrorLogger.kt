package com.elvera.mugshot.ui.activity.takephoto

import com.elvera.mugshot.common.Logger
import io.reactivex.functions.Consumer

// RxJava error consumer that logs errors with Logger.log.
internal object TakePhotoXActivityErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Rx streams end after onError, so this runs at most once per subscription.
        Logger.log(e)
    }
}
