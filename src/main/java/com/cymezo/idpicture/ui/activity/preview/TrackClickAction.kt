/*
 * Callback that records a click under the code "200" when invoked.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.util.recordClick

internal object TrackClickAction : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        recordClick("200")
    }
}
