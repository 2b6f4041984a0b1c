package com.cymezo.idpicture.ui.activity.webinfo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cymezo.idpicture.ui.BaseActivity

/**
 * Keeps web links inside the screen's WebView and hands other schemes (tel:, weixin: …) to the
 * app that handles them; [onPageLoaded] runs when a page has finished loading.
 */
open class WebInfoWebViewClient(
    val activity: BaseActivity,
    private val onPageLoaded: () -> Unit = {}
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith("http") || url.startsWith("file:")) {
            return false
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // No app takes this link: it is left unopened.
        }
        return true
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        onPageLoaded()
    }
}
