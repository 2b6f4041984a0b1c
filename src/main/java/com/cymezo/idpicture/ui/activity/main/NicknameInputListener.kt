/*
 * Input dialog listener for nickname editing. A confirmed value that differs from the old one is
 * sent to the account manager, and cancelling sets an error message on the input layout.
 */
package com.cymezo.idpicture.ui.activity.main

import com.google.android.material.textfield.TextInputLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.dialog.InputDialog
import com.cymezo.idpicture.util.AccountManager

class NicknameInputListener : InputDialog.InputDialogListener {

    private lateinit var activity: MainActivity

    private lateinit var oldPre: String

    constructor(oldPre: String, activity: MainActivity) {
        this.oldPre = oldPre
        this.activity = activity
    }

    override fun onInputConfirmed(inputString: String) {
        // An unchanged nickname sends no update.
        if (inputString == oldPre) return
        activity.accountManager.get().updateNickname(inputString)
    }

    override fun onInputCancelled(inputLayout: TextInputLayout) {
        inputLayout.error = activity.getString(R.string.input_nickname_error)

    }

}
