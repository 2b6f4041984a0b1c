/*
 * Stateless click handler that shows a short toast with a fixed message, whatever view was
 * clicked.
 */
package com.cymezo.idpicture.ui.activity.setting

import android.view.View
import com.cymezo.idpicture.util.Toasts

internal object NotLoggedInToastClick : (View) -> Unit {

    override fun invoke(p1: View) = onClick(p1)

    fun onClick(it: View) {
        Toasts.showShort("\u4f60\u8fd8\u672a\u767b\u5f55\u65e0\u8d26\u6237ID")
    }

}
