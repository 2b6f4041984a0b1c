package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.cymezo.idpicture.R

/**
 * A dialog that sits across the bottom of the screen. Subclasses set their layout in onCreate after
 * calling super.
 */
open class BaseDialog(val activity: Context) : Dialog(activity, R.style.bottom_dialog) {

    /** Builds the dialog's views now, so it can be set up before it first shows. */
    fun init() {
        create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
