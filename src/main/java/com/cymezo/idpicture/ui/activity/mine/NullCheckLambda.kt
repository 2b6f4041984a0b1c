package com.cymezo.idpicture.ui.activity.mine

/**
 * It holds no state, so one shared instance serves every caller.
 */
internal object NullCheckLambda : (String) -> Unit {
    override fun invoke(it: String) = checkText(it)

    // Accepts the text without doing anything with it
    fun checkText(it: String) {
    }
}
