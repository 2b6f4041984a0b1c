/*
 * Rx Action whose run does nothing at all when called.
 */
package com.elvera.mugshot.ui.activity.edit

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {}
}
