package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import com.cymezo.idpicture.R

/**
 * A centred spinner with a "loading" line; the owner dismisses it when the work is done.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.normal_dialog) {

    init {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
    }
}
