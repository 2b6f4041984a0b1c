/*
 * Shows a toast, records the current time as the activity's share time, then shares a webpage link
 * that carries the activity's share string, along with the app logo encoded as PNG bytes.
 */
package com.cymezo.idpicture.ui.activity.mine

import ai.cymezo.lib_share_center.manager.ShareManager
import android.graphics.BitmapFactory
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.Toasts

internal class ShareLinkAction(private val activity: BuyCardActivity) : () -> Unit {
    override fun invoke() {
        Toasts.showLong("好友点击你分享的链接后即可获得奖励")
        // The toast and timestamp are set even when getInstance returns null and nothing is
        // shared.
        BuyCardActivity.setShareTime(activity, System.currentTimeMillis())
        ShareManager.getInstance(activity)?.run {
            shareWebpage(
                "https://share.example/share_page/index.html?share_str=" +
                        (BuyCardActivity.getShareStr(activity) ?: ""),
                "在吗？智能证件照App周六免费拍证件照，仅限1天，速看！",
                "拍照金无限期使用",
                0,
                FileUtil.bitmapToPngBytes(
                    BitmapFactory.decodeResource(activity.resources, R.drawable.logo)
                )
            )
        }
    }
}
