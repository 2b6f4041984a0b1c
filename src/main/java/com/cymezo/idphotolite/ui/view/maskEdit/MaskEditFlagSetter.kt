/*
 * Adapts a BooleanCallback to a (Boolean) -> Unit function, forwarding every flag value straight
 * to onToggle, exactly like MaskEditFlagListener.
 */
package com.cymezo.idphotolite.ui.view.maskEdit

import com.cymezo.idpicture.view.maskEdit.BooleanCallback

private class MaskEditFlagSetter(private val callback: BooleanCallback) : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) = callback.onToggle(flag)
}
