package com.elvera.mugshot.ui.activity.preview

import f.a.x0.g_2

/**
 * A failed render leaves singlePreview showing the image it already had.
 */
internal object PreviewErrorConsumer : g_2<Throwable> {
	override fun 晚(t: Throwable?) {
		// Preview rendering errors are ignored.
	}
}
