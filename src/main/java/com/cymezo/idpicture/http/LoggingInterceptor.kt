/*
 * OkHttp interceptor that logs the start and end of each request with its method and URL. When a
 * request fails with an IOException, it logs the failure and rethrows it wrapped with the URL.
 */
package com.cymezo.idpicture.http

import com.cymezo.idpicture.util.LogUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class LoggingInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()
        LogUtil.d("request start @" + request.method() + " " + url)
        val response: okhttp3.Response
        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            LogUtil.d("request end @" + request.method() + " " + url + " " + e.message)
            // The new IOException's message is the URL and its cause is the original, so callers
            // that check cause still see ConnectException and similar.
            throw IOException(url, e)
        }

        LogUtil.d("request end  @" + request.method() + " " + url)
        return response
    }

    /**
     * Rebuilds the request without any change and passes it down the chain.
     */
    private fun proceedWithRequest(chain: Interceptor.Chain): okhttp3.Response {
        val request = chain.request().newBuilder()
                .build()
        return chain.proceed(request)
    }

}
