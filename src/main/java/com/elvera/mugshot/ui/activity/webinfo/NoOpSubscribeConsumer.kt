/*
 * Accepts a subscription's disposable and does nothing with it, for use as a subscribe hook.
 */
package com.elvera.mugshot.ui.activity.webinfo

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object NoOpSubscribeConsumer : Consumer<Disposable> {
    override fun accept(t: Disposable) {
    }
}
