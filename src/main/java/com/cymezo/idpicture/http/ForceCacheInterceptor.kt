/*
 * Lets the requests whose full URL is in useCacheIfErrorSet fall back to OkHttp's cache when the
 * network call throws an IOException or returns a non-success status. For such URLs,
 * forceCacheFallback replays the request with FORCE_CACHE; if that also fails, the onFailure
 * callback turns the failure into an error through HttpErrorHandler or HttpException. Other URLs
 * get the network response back unchanged.
 */
package com.cymezo.idpicture.http

import com.cymezo.idpicture.App
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.LogUtil
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class ForceCacheInterceptor : Interceptor {
    companion object {
        private val host = AppUtil.host
        private val useCacheIfErrorSet = setOf("${host}specs/hot")

        /**
         * Does nothing when there is no response to describe.
         */
        private fun throwHttpError(response: Response?, request: Request) {
            response?.let {
                val exceptionError = com.cymezo.idpicture.bean.Error(it.message(), it.code())
                throw HttpException(it.code(), exceptionError, request.url().toString())
            }
        }

        private fun reportIoError(e: IOException) {
            val context = App.instance
            HttpErrorHandler.throwMappedError(context, e)
        }
    }

    private fun forceCacheFallback(
        chain: Interceptor.Chain,
        request: Request,
        originalResponse: Response?,
        onFailure: Runnable
    ): Response? {
        // The match is on the exact URL string, so "${host}specs/hot?page=2" is not covered and
        // goes through with no fallback.
        if (!useCacheIfErrorSet.contains(request.url().toString())) {
            return originalResponse
        }

        if (originalResponse != null && originalResponse.isSuccessful) {
            return originalResponse
        }

        val forceCacheRequest = request.newBuilder()
            .cacheControl(CacheControl.FORCE_CACHE)
            .build()

        val forceCacheResponse = try {
            chain.proceed(forceCacheRequest)
        } catch (e: Exception) {
            LogUtil.d(
                String.format(
                    "Force cache request error: %s [%s]",
                    forceCacheRequest.url(),
                    e.message
                )
            )
            onFailure.run()
            null
        }

        // With FORCE_CACHE and no stored entry, OkHttp answers 504, which counts as unsuccessful
        // and so runs onFailure.
        if (forceCacheResponse != null && !forceCacheResponse.isSuccessful) {
            onFailure.run()
        }

        return forceCacheResponse
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var originalResponse: Response? = null

        try {
            originalResponse = chain.proceed(request)
        } catch (e: IOException) {
            val fallback = forceCacheFallback(chain, request, null) {
                reportIoError(e)
            }
            // A null fallback means either the URL is not listed or the cached request itself
            // threw.
            if (fallback == null) {
                reportIoError(e)
            }
        }

        val finalResponse = forceCacheFallback(chain, request, originalResponse) {
            throwHttpError(originalResponse, request)
        }

        return finalResponse!!
    }
}
