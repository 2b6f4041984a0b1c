/*
 * Singleton string callback that ignores its argument and does nothing.
 */
package com.cymezo.idpicture.ui.activity.main

object NoOpStringAction : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
