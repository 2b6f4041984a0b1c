/*
 * View callback that ignores its argument, with one shared INSTANCE exposed as a static field.
 */
package com.cymezo.idpicture.ui.activity.team

import android.view.View

class ViewNullCheck : (View) -> Unit {
    companion object {
        @JvmField
        val INSTANCE = ViewNullCheck()
    }

    override fun invoke(v: View) {
    }
}
