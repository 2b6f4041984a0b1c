/*
 * Singleton action that records a click under code 200 when invoked.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.util.recordClick

internal object TrackClick200Action : () -> Unit {
    override fun invoke() = run { recordClick("200") }
}
