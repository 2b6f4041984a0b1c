package com.cymezo.idpicture.ui.activity.preview

/**
 * Does nothing when invoked; one shared instance serves every caller.
 */
internal object EmptyAction : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {}
}
