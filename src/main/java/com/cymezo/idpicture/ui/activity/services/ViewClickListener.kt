/*
 * Adapts the Kotlin function type to a click handler by forwarding each clicked view to onClick.
 */
package com.cymezo.idpicture.ui.activity.services

import android.view.View

internal class ViewClickListener(private val arg: Int) : (View) -> Unit {

    override fun invoke(p1: View) = onClick(p1)

    fun onClick(view: View) {
    }

}
