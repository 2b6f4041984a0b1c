package web

import android.webkit.WebChromeClient

/**
 * The chrome client of the share center page; the default handling of dialogs and progress serves it.
 */
class ShareWebChromeClient : WebChromeClient()
