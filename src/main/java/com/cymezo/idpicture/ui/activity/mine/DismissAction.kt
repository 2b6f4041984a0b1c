/*
 * No-op callback; invoking it does nothing and returns Unit.
 */
package com.cymezo.idpicture.ui.activity.mine

object DismissAction : () -> Unit {

    override fun invoke() = Unit

}
