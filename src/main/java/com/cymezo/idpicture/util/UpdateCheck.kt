package com.cymezo.idpicture.util

import com.cymezo.idpicture.bean.Configs
import com.cymezo.idpicture.ui.BaseActivity

object UpdateCheck {

    /**
     * Shared mutable holder; null until something assigns it.
     */
    var configs: Configs? = null

    fun check(context: BaseActivity, needToast: Boolean = false) {
    }

}
