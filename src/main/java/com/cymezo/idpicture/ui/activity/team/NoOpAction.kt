package com.cymezo.idpicture.ui.activity.team

class NoOpAction : () -> Unit {
    companion object {
        @JvmField
        val INSTANCE = NoOpAction()
    }
    override fun invoke() {
    }
}
