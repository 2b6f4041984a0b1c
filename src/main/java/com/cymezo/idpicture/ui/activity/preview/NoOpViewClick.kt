/*
 * Stateless click handler that ignores the clicked view entirely.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

private object NoOpViewClick : (View) -> Unit {
    override fun invoke(view: View) {
        // Intentionally does nothing.
    }
}
