/*
 * Writes the localized message of any error it receives to the app's error log.
 */
package com.elvera.mugshot.ui.activity.webinfo

import com.cymezo.idpicture.util.LogUtil
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        LogUtil.e(t.localizedMessage)
    }
}
