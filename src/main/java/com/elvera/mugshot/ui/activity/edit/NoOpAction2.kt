/*
 * Rx Action whose run does nothing at all when called.
 */
package com.elvera.mugshot.ui.activity.edit

import io.reactivex.functions.Action

internal object NoOpAction2 : Action {
    override fun run() {}
}
