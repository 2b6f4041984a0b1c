package com.cymezo.idpicture.ui.activity.order

// Callback that intentionally does nothing.
internal object OrderTuringDetailActivityNoOp : () -> Unit {
    private fun noOp() {
    }
    
    /**
     * A Kotlin object, so every caller shares one stateless instance.
     */
    override fun invoke() = noOp()
}
