/*
 * Accepts a non-null string, passes it to an empty check, and discards it.
 */
package com.cymezo.idpicture.ui.activity.order

internal object NonNullStringAction : (String) -> Unit {
    override fun invoke(it: String) {
        checkNonNull(it)
    }

    private fun checkNonNull(it: String) {}
}
