/*
 * Function-type callback that takes text, dismisses the fragment's loading indicator, then shares
 * non-empty text through the shared web share helper.
 */
package com.cymezo.idpicture.ui.activity.mine

import com.cymezo.idpicture.ui.activity.webinfo.PrintingWebActivity

class TextShareCallback(private val mineFragment: MineFragment) :
    (String) -> Unit {
    override fun invoke(text: String) {
        mineFragment.dismissLoading()
        // Empty text stops here, after loading is already dismissed.
        if (text.isEmpty()) {
            return
        }
        PrintingWebActivity.webShareHelper.share(
            mineFragment.activity, text, mineFragment.baseActivity.iwxapi
        )
    }

}
