/*
 * Forwards each received string to PrintingWebActivity.key or keys for the bound activity;
 * useFirst is fixed at construction, so one instance always takes the same branch.
 */
package com.cymezo.idpicture.ui.activity.webinfo

internal class PrintingKeyActionF(
    private val useFirst: Boolean,
    private val activity: PrintingWebActivity
) : (String) -> Unit {
    override fun invoke(key: String) {
        dispatchKey(key)
    }

    private fun dispatchKey(key: String) {
        if (useFirst) {
            PrintingWebActivity.key(activity, key)
        } else {
            PrintingWebActivity.keys(activity, key)
        }
    }

}
