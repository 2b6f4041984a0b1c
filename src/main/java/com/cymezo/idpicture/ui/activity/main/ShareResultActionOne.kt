/*
 * Passes 1 and the banner's shareStr, or an empty string when missing, to the fragment's
 * shareToWechat.
 */
package com.cymezo.idpicture.ui.activity.main

class ShareResultActionOne(private val fragment: ActivityBannerFragment) : () -> Unit {
    override fun invoke() {
        fragment.shareToWechat(1, fragment.activityBannerResult?.shareStr ?: "")
    }
}
