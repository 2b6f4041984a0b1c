package com.elvera.mugshot.ui.activity.order

import com.google.gson.JsonObject
import f.a.x0.g_2

internal object ReloadOnSuccessConsumer : g_2<JsonObject> {
	/**
	 * Ignores the received object; any result just triggers loadOrder with null.
	 */
	override fun 晚(t: JsonObject?) {
		OrderService.instance.loadOrder(null)
	}
}
