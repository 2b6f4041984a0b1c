/*
 * Wraps a view as a (String?) -> Unit callback that writes each title it receives into the view's
 * child TextView with id title.
 */
package com.cymezo.idpicture.ui.activity.main

import android.view.View
import android.widget.TextView
import com.cymezo.idpicture.R

internal class TitleSetter(private val view: View) : (String?) -> Unit {
    override fun invoke(title: String?) = setTitle(title)

    fun setTitle(title: String?) {
        view.findViewById<TextView>(R.id.title).text = title
    }
}
