/*
 * Singleton action that records a click with the string "200".
 */
package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.util.recordClick

object Open200Action : () -> Unit {
    override fun invoke() {
        recordClick("200")
    }
}
