package com.elvera.mugshot.ui.activity.webinfo

/**
 * A no-argument function object whose invoke does nothing and returns Unit.
 */
internal object NoOpAction : () -> Unit {
  override fun invoke() {}
}
