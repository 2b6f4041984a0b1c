package com.elvera.mugshot.ui.activity.preview

import f.a.x0.g_2

internal object SavePhotoErrorConsumer : g_2<Throwable> {
	/**
	 * Errors passed here are dropped with no feedback to the user.
	 */
	override fun 晚(t: Throwable?) {}
}
