package share.bridge

import ai.cymezo.lib_share_center.manager.ShareManager
import android.app.Activity
import android.content.Context
import android.webkit.JavascriptInterface

/**
 * 分享js 桥接
 *@param mContext 承载的Activity
 *@JavascriptInterface 必须的注解 否则js执行不到方法
 * */
class JsShareBridge (private val mContext: Context) {
    /**
     * save the image loaded by web to album of phone
     * */
    @JavascriptInterface
    fun saveToAlbum(url:String?) {
        (mContext as Activity).runOnUiThread {
            // JavascriptInterface methods are called on a WebView background thread, so the share
            // call is posted to the UI thread. mContext must be an Activity or this cast throws.
            ShareManager.getInstance(mContext)!!.shareDownloadedImage(url)
        }
    }

    /**
     * Share the image loaded by web to friends
     * */
    @JavascriptInterface
    fun shareToFriend(url:String?) {
        (mContext as Activity).runOnUiThread {
            // The second argument is 0 for friends here and 1 for moments below.
            ShareManager.getInstance(mContext)!!.shareCachedImageOf(url, 0)
        }
    }

    /**
     * Share the image loaded by web to moments
     * */
    @JavascriptInterface
    fun shareToMoments(url:String?) {
        (mContext as Activity).runOnUiThread {
            ShareManager.getInstance(mContext)!!.shareCachedImageOf(url, 1)
        }
    }


    @JavascriptInterface
    fun homeBack() {
        (mContext as Activity).finish()
    }

    @JavascriptInterface
    fun cashout() {
        ShareManager.getInstance(mContext)!!.loginWithWeChat()
    }

}
