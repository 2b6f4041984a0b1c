/*
 * Callback that hands each received string to the fragment's saveNickname.
 */
package com.cymezo.idpicture.ui.activity.mine

class ApplyValueAction(private val fragment: MineFragment) : (String) -> Unit {
    override fun invoke(it: String) {
        fragment.saveNickname(it)
    }
}
