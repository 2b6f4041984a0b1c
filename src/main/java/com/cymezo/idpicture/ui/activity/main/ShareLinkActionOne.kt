/*
 * Share action that shows a toast about earning a reward when friends click the link, records the
 * share time on the fragment, then shares a webpage through ShareManager.
 */
package com.cymezo.idpicture.ui.activity.main

import ai.cymezo.lib_share_center.manager.ShareManager
import android.graphics.BitmapFactory
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.Toasts

class ShareLinkActionOne(private val fragment: ActivityBannerFragment) : () -> Unit {
    override fun invoke() {
        Toasts.showLong("好友点击你分享的链接后即可获得奖励")
        fragment.shareTime = System.currentTimeMillis()
        // A null banner result or shareStr leaves share_str empty, and a null ShareManager
        // instance skips the share silently. The logo drawable is sent as PNG bytes, and this
        // differs from ShareLinkActionZero only in passing 1 rather than 0.
        ShareManager.getInstance(fragment.activity)?.shareWebpage(
            "https://app.example/share_page/index.html?share_str=${fragment.activityBannerResult?.shareStr ?: ""}",
            "在吗？智能证件照App周六免费拍证件照，仅限1天，速看！",
            "拍照金无限期使用",
            1,
            FileUtil.bitmapToPngBytes(BitmapFactory.decodeResource(fragment.resources, R.drawable.logo))
        )
    }
}
