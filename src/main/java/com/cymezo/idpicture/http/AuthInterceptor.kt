/*
 * Adds a fixed User-Agent, an X-VEST header and, when one is stored, the saved token to every
 * outgoing request, then checks the answer for an auth failure. A failure is either an HTTP error
 * whose code is 401 or whose message contains "author", or a successful response whose JSON body
 * parses to an Error with code 401 or such a message. On a failure it calls syncToken
 * synchronously with install data from preferences, stores the new token and replays the request
 * once through proceedWithToken.
 */
package com.cymezo.idpicture.http

import androidx.collection.ArrayMap
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.Error
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.SharedPreferenceHelper
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(userAgent: String?, channel: String) : Interceptor {
    /**
     * Built once for each interceptor, so the first-run flag is read at construction and later
     * changes to it don't reach the header.
     */
    private val userAgentHeader = "$userAgent IdPhoto/1.0.14(154a617ca; " +
            "${if (App.instance.firstRun) "Z" else "Y"}; $channel)"

    /**
     * Reads the token from preferences at call time, so the retry carries the value that intercept
     * has just stored.
     */
    private fun proceedWithToken(chain: Interceptor.Chain): Response {
        val tokenRequest = chain.request().newBuilder()
            .addHeader("User-Agent", userAgentHeader)
            .addHeader("Authorization", SharedPreferenceHelper.getToken())
            .build()
        return chain.proceed(tokenRequest)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request()
            .newBuilder()
            .removeHeader("User-Agent")
            .addHeader("User-Agent", userAgentHeader)
            .addHeader("X-VEST", "GOOGLE")
        // With no stored token the header is left off entirely rather than sent empty.
        if (!SharedPreferenceHelper.isTokenEmpty()) {
            builder.addHeader("Authorization", SharedPreferenceHelper.getToken())
        }
        val request = builder.build()
        val response = chain.proceed(request)
        var retrying = false
        if (response.isSuccessful) {
            // peekBody copies the body and leaves the original stream unread, so the caller can
            // still consume it when no refresh happens.
            val bodyString = response.peekBody(Long.MAX_VALUE).string()
            try {
                val errorBody = App.instance.appComponent.gson.fromJson(bodyString, Error::class.java)
                val code = errorBody.code
                // && binds tighter than ||, so a body such as
                // {"code":200,"message":"unauthorized"} still triggers a refresh through the
                // message check.
                if (code != null && code == 401 || errorBody.message.contains("author")) {
                    val params = ArrayMap<String, String>()
                    val say = SharedPreferenceHelper.getString("openinstall")
                    if (say.isNotEmpty()) {
                        params["share_str"] = say
                    }
                    val uuid = SharedPreferenceHelper.getString("uuid")
                    params["install_id"] = uuid

                    val refreshResponse = App.instance.appComponent
                        .networkService
                        .syncToken(params)
                        .execute()
                    // When the refresh returns no token, the first response goes back to the
                    // caller untouched and still open.
                    val refreshedToken = refreshResponse.body()?.token ?: return response
                    LogUtil.d("token refreshed")
                    SharedPreferenceHelper.putString("token", refreshedToken)
                    // The retry is rebuilt from the chain's request with the new token and is not
                    // inspected again, so each call refreshes at most once. The first response is
                    // closed, as the client allows one open response per call.
                    response.close()
                    retrying = true
                    return proceedWithToken(chain)
                }
            } catch (e: Exception) {
                // Failures before the retry, such as a body that isn't JSON, fall through and the
                // first response is returned; once the retry has started, its exceptions reach the
                // caller.
                if (retrying) throw e
                // 忽略，返回原响应
            }
        } else if (response.code() == 401 || response.message().contains("author")) {
            LogUtil.d(response.toString())
            try {
                val params = ArrayMap<String, String>()
                val say = SharedPreferenceHelper.getString("openinstall")
                if (say.isNotEmpty()) {
                    params["share_str"] = say
                }
                val uuid = SharedPreferenceHelper.getString("uuid")
                params["install_id"] = uuid

                val tokenResponse = App.instance.appComponent
                    .networkService
                    .syncToken(params)
                    .execute()
                val refreshedToken = tokenResponse.body()?.token ?: return response
                SharedPreferenceHelper.putString("token", refreshedToken)

                response.close()
                retrying = true
                return proceedWithToken(chain)
            } catch (e: Exception) {
                LogUtil.d(e.toString())
                if (retrying) throw e
            }
        }
        return response
    }
}
