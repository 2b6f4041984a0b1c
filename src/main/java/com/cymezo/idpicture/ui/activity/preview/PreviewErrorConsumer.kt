package com.cymezo.idpicture.ui.activity.preview

import io.reactivex.functions.Consumer

/**
 * A failed render leaves singlePreview showing the image it already had.
 */
internal object PreviewErrorConsumer : Consumer<Throwable> {
	override fun accept(t: Throwable?) {
		// Preview rendering errors are ignored.
	}
}
