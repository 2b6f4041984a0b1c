/*
 * Zero-argument action that records a click under the fixed identifier "200".
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.util.recordClick

internal object ClickTrackAction : () -> Unit {
    override fun invoke() {
        recordClick("200")
    }
}
