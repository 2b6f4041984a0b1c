/*
 * Single-method callback that passes an on or off state to its listener.
 */
package com.cymezo.idpicture.view.maskEdit

interface BooleanCallback {

    fun onToggle(checked: Boolean)

}
