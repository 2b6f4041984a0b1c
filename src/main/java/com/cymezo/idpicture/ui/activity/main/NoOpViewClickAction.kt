/*
 * Singleton view click handler that does nothing when invoked.
 */
package com.cymezo.idpicture.ui.activity.main

import android.view.View

object NoOpViewClickAction : (View) -> Unit {
    override fun invoke(it: View) {

    }
}
