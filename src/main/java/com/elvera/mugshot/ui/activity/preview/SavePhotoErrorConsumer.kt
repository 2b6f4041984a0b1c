/*
 * Error consumer that discards every Throwable without showing or logging it.
 */
package com.elvera.mugshot.ui.activity.preview

import io.reactivex.functions.Consumer

internal object SavePhotoErrorConsumer : Consumer<Throwable> {
	override fun accept(t: Throwable?) {}
}
