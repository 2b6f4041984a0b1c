/*
 * Zero-argument action that records a click with the code "200".
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.util.recordClick

object ClickReporter: ()-> Unit
{
    override fun invoke() {
        recordClick("200")
    }
}
