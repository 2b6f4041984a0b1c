package com.elvera.mugshot.ui.activity.webinfo

import com.elvera.mugshot.common.Logger
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.log(t.localizedMessage)
    }
}
