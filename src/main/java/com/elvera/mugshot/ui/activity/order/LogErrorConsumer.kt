package com.elvera.mugshot.ui.activity.order

import com.elvera.mugshot.utils.ToastUtils
import io.reactivex.functions.Consumer

internal object LogErrorConsumer : Consumer<Throwable> {
	/**
	 * Shows the error through ToastUtils.showError and does not rethrow it.
	 */
	override fun accept(e: Throwable) {
		ToastUtils.showError(e)
	}
}
