/*
 * On any successful JsonObject result, ignores its content and reloads the order through
 * OrderService.
 */
package com.elvera.mugshot.ui.activity.order

import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal object ReloadOnSuccessConsumer : Consumer<JsonObject> {
	override fun accept(t: JsonObject?) {
		OrderService.instance.loadOrder(null)
	}
}
