/*
 * Stateless callback whose invoke does nothing and returns Unit.
 */
package com.cymezo.idpicture.ui.activity.mine

object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
