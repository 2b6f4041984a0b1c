/*
 * Wraps a BooleanCallback as a (Boolean) -> Unit function that passes each flag unchanged to
 * onToggle.
 */
package com.cymezo.idphotolite.ui.view.maskEdit

import com.cymezo.idpicture.view.maskEdit.BooleanCallback

private class MaskEditFlagListener(private val callback: BooleanCallback) : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) = callback.onToggle(flag)
}
