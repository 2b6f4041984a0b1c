package com.cymezo.idpicture.ui.activity.takephoto

import com.cymezo.idpicture.util.LogUtil
import io.reactivex.functions.Consumer

// RxJava error consumer that logs errors with LogUtil.e.
internal object QQTakePhotoActivityErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Rx streams end after onError, so this runs at most once per subscription.
        LogUtil.e(e)
    }
}
