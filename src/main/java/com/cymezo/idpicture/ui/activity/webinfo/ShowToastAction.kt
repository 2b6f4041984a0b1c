package com.cymezo.idpicture.ui.activity.webinfo

import com.cymezo.idpicture.util.Toasts

/**
 * String callback that shows its argument as a short toast through Toasts.showShort.
 */
internal object ShowToastAction : (String) -> Unit {
    override fun invoke(it: String) {
        showToast(it)
    }

    private fun showToast(it: String) {
        Toasts.showShort(it)
    }

}
