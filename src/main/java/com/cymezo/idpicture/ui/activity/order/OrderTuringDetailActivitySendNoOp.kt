package com.cymezo.idpicture.ui.activity.order

// Callback that intentionally does nothing.
internal object OrderTuringDetailActivitySendNoOp : () -> Unit {
    private fun noOp() {
    }
    
    /**
     * Returns immediately; any state change must come from the caller.
     */
    override fun invoke() = noOp()
}
