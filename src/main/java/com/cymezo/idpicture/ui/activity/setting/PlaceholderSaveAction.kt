package com.cymezo.idpicture.ui.activity.setting

import com.cymezo.idpicture.util.SharedPreferenceHelper

internal object PlaceholderSaveAction : () -> Unit {

    override fun invoke() = saveUserPlaceholder()

    /**
     * Always writes the same fixed token, whatever the current user state.
     */
    fun saveUserPlaceholder() {
        SharedPreferenceHelper.putString("token", "placeholder")
    }

}
