/*
 * No-argument callback whose only effect is logging analytics event 073.
 */
package com.elvera.mugshot.ui.activity.preview

import com.elvera.mugshot.utils.Analytics

internal object TrackingAction : () -> Unit {
	fun trackClick() {
		Analytics.track("073")
	}

	override fun invoke() = trackClick()
}
