/*
 * Token load listener that ignores both success and failure callbacks.
 */
package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.util.TokenLoader

class EmptyTokenLoadListener : TokenLoader.LoadListener {
    override fun onLoaded() {
    }

    override fun onLoadFailed() {

    }
}
