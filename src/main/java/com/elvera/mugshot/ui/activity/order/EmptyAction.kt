/*
 * A no-argument callback that does nothing, for slots needing a function.
 */
package com.elvera.mugshot.ui.activity.order

internal object EmptyAction : () -> Unit {
	fun noOp() {

	}

	override fun invoke() = noOp()
}
