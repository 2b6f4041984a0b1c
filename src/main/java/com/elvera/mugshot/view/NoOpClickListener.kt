/*
 * Click listener that ignores every click. It disables earlier click handlers.
 */
package com.elvera.mugshot.view

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
