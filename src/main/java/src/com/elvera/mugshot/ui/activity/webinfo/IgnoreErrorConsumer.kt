package com.elvera.mugshot.ui.activity.webinfo

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {}
}
