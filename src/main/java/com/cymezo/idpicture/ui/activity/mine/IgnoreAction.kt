/*
 * Stateless no-op callback, used where a function must be passed.
 */
package com.cymezo.idpicture.ui.activity.mine

object IgnoreAction : () -> Unit {

    override fun invoke() = Unit

}
