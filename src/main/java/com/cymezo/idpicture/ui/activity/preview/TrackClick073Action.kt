/*
 * Singleton action that records a click under code 073 when invoked.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.util.recordClick

internal object TrackClick073Action : () -> Unit {
    override fun invoke() = run { recordClick("073") }
}
