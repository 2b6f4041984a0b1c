/*
 * Supplies a single shared () -> Unit callback whose invocation has no effect.
 */
package com.cymezo.idpicture.ui.activity.team

internal object CreateTeamActivityNoOpAction : () -> Unit {
    override fun invoke() {
        // Intentionally left blank.
    }
}
