/*
 * Wraps a lambda as a function object and forwards each call to it unchanged.
 */
package com.cymezo.idpicture.ui.activity.edit

internal class ActionWrapper(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action.invoke()
    }
}
