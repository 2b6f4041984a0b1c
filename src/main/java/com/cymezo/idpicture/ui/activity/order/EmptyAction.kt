/*
 * Singleton () -> Unit whose invoke does nothing when called.
 */
package com.cymezo.idpicture.ui.activity.order

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
