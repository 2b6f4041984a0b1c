/*
 * Singleton index callback whose invoke takes an Int and does nothing.
 */
package com.cymezo.idpicture.ui.activity.team

object IndexSelectHandler : (Int) -> Unit {
    override fun invoke(index: Int) {
    }
}
