/*
 * Rx Consumer of Disposable that ignores every disposable it receives.
 */
package com.elvera.mugshot.ui.activity.edit

import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable

internal object NoOpConsumer2 : Consumer<Disposable> {
    override fun accept(t: Disposable) {}
}
