/*
 * Share callback that does nothing when invoked, for places that require a () -> Unit.
 */
package com.cymezo.idpicture.ui.activity.main

object NoOpShareAction : () -> Unit {
    override fun invoke() {}
}
