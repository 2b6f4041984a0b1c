/*
 * Listener for the nickname input dialog: a confirmed value is passed to the account manager's
 * updateNickname, and a cancel puts the nickname error string on the input layout.
 */
package com.cymezo.idpicture.ui.activity.mine

import com.google.android.material.textfield.TextInputLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.dialog.InputDialog

class NicknameInputListener(
        private val nickname: String,
        private val fragment: MineFragment
) : InputDialog.InputDialogListener {

    override fun onInputConfirmed(inputString: String) {

        // Input equal to the current nickname is dropped, so no update is sent.
        if (inputString == nickname) {
            return
        }

        fragment.baseActivity.accountManager.get().run {
            updateNickname(inputString)
        }
    }

    override fun onInputCancelled(inputLayout: TextInputLayout) {
        inputLayout.error = fragment.getString(R.string.input_nickname_error)
    }
}
