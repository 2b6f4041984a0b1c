/*
 * Stateless callback that shows each received string as a long toast.
 */
package com.cymezo.idpicture.ui.activity.mine

import com.cymezo.idpicture.util.Toasts

object ShowToastAction : (String) -> Unit {
    override fun invoke(it: String) {
        Toasts.showLong(it)
    }
}
