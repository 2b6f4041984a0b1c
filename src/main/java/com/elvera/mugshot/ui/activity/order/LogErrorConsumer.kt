package com.elvera.mugshot.ui.activity.order

import com.elvera.mugshot.utils.ToastUtils
import f.a.x0.g_2

internal object LogErrorConsumer : g_2<Throwable> {
	/**
	 * Shows the error through ToastUtils.showError and does not rethrow it.
	 */
	override fun 晚(e: Throwable) {
		ToastUtils.showError(e)
	}
}
