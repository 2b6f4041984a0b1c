/*
 * An object of type g_2 for Throwable whose only method ignores its argument.
 */
package com.elvera.mugshot.ui.activity.webinfo

import f.a.x0.g_2

internal object IgnoreErrorConsumer : g_2<Throwable> {
  override fun 晚(throwable: Throwable) {}
}
