/*
 * Passes 0 and the banner's shareStr, or an empty string when missing, to the fragment's
 * shareToMi.
 */
package com.cymezo.idpicture.ui.activity.main

class ShareResultActionZero(private val fragment: ActivityBannerFragment) : () -> Unit {
    override fun invoke() {
        fragment.shareToMi(0, fragment.activityBannerResult?.shareStr ?: "")
    }
}
