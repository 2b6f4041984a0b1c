package com.cymezo.idpicture.http

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Maps a failed call to the error the user is shown (no network, server down, timeout), in the
 * app's language.
 */
class ContextInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: IOException) {
            HttpErrorHandler.throwMappedError(context, e)
            throw e
        }
    }
}
