/*
 * Error consumer that discards every Throwable, giving Rx subscriptions a silent error handler.
 */
package com.elvera.mugshot.view

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {}
}
