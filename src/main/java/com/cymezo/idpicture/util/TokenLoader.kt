/*
 * Obtains an access token once, keeps it in shared preferences, then reports through a
 * LoadListener. A stored token skips the request. Otherwise parameters are built from stored
 * values and sent through the network service with error mapping and retry, and the result is
 * either saved or shown as an error. The caller owns the subscription through the
 * CompositeDisposable it passes in.
 */
package com.cymezo.idpicture.util

import android.util.Log
import androidx.collection.ArrayMap
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.Token
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.NetworkService
import com.cymezo.idpicture.http.ResponseBodyMapper
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Token 加载
 */
class TokenLoader @Inject constructor(
        private val networkService: NetworkService
) {

    private var loadListener: LoadListener? = null

    /**
     * Returns this so the call can be chained before loadToken; without a listener, a token is
     * still saved but nobody is notified.
     */
    fun setLoadListener(loadListener: LoadListener): TokenLoader {
        this.loadListener = loadListener
        return this
    }

    fun loadToken(disposables: CompositeDisposable) {

        // A non-empty stored token means no request is made and onLoaded fires at once,
        // synchronously.
        if (!SharedPreferenceHelper.isTokenEmpty()) {
            Log.i("123", SharedPreferenceHelper.getToken())
            loadListener?.onLoaded()
        } else {

            val token = ArrayMap<String, String>()
            token.put("install_id", SharedPreferenceHelper.getString("uuid"))
            LogUtil.d("aaaaaaaaaaa" + SharedPreferenceHelper.getString("openinstall"))
            if (SharedPreferenceHelper.getString("openinstall").length > 0)
                token.put("share_str", SharedPreferenceHelper.getString("openinstall"))
            val prefs = SharedPreferenceHelper

            // The oaid is sent only for the oppo channel and only when it is exactly 64 characters
            // long; it is encrypted before sending.
            if (prefs.getString("oaid").length > 0)
                if (App.instance.appComponent.channel.name == "oppo") {
                    if (prefs.getString("oaid").length == 64)
                        token.put("oaid", OppoUploadActiveDataUploader.encryptAes(prefs.getString("oaid").toByteArray()))
                }
            LogUtil.d("bbbbb$token")
            disposables.add(networkService.getToken(token)
                    .compose(HttpErrorHandler.createErrorMapper())
                    .map(ResponseBodyMapper())
                    .retryWhen(HttpErrorHandler.createDefaultRetryPolicy())
                    .subscribe({ onTokenLoaded(it) }, { onTokenError(it) }))
        }

    }

    private fun onTokenLoaded(token: Token) {
        SharedPreferenceHelper.putString("token", token.token)
        loadListener?.onLoaded()
    }

    private fun onTokenError(e: Throwable) {
        Toasts.showError(e)
        loadListener?.onLoadFailed()
    }

    // Callbacks.

    interface LoadListener {

        fun onLoadFailed()

        fun onLoaded() {}
    }
}
