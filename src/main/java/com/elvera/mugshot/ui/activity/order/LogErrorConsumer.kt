package com.elvera.mugshot.ui.activity.order

import com.cymezo.idpicture.util.Toasts
import io.reactivex.functions.Consumer

internal object LogErrorConsumer : Consumer<Throwable> {
	/**
	 * Shows the error through Toasts.showError and does not rethrow it.
	 */
	override fun accept(e: Throwable) {
		Toasts.showError(e)
	}
}
