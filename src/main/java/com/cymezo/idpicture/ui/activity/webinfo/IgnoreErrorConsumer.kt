/*
 * A singleton RxJava error consumer that silently discards every Throwable passed to it.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {}
}
