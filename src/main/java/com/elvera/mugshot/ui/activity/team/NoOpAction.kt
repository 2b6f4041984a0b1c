/*
 * Provides a single function with an empty body, so calling it has no effect.
 */
package com.elvera.mugshot.ui.activity.team

internal object NoOpAction {
    fun doNothing() {
    }
}
