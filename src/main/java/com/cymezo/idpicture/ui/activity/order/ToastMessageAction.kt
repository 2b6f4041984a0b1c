/*
 * A callback that shows its string argument as a long toast.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.Toasts

object ToastMessageAction : (String) -> Unit {
    override fun invoke(it: String) {
        showToast(it)
    }

    fun showToast(it: String) {
        Toasts.showLong(it)
    }
}
