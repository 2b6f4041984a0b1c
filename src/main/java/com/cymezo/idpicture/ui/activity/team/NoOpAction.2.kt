/*
 * Singleton Action2 whose invoke does nothing, for places that require a callback.
 */
package com.cymezo.idpicture.ui.activity.team

import s4.Action2

object NoOpAction : Action2 {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {
    }
}
