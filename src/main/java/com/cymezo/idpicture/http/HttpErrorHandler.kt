/*
 * Turns Retrofit and network failures into exceptions with user-facing messages and checks parsed
 * error codes. throwIfNotSuccessful reads a failed response's error body into an Error and throws
 * HttpException. throwMappedError wraps low-level failures in ApiException, and getDisplayMessage
 * later turns these into text. Connectivity checks and the scheduler transformer both go through
 * App.instance.
 */
package com.cymezo.idpicture.http

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.gson.JsonParseException
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Error
import com.cymezo.idpicture.util.LogUtil
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object HttpErrorHandler {

    fun getDisplayMessage(throwable: Throwable): String {
        val e = throwable as? ApiException
        // Unwraps one level: for ApiException(msg, ApiException(inner)) the inner ApiException is
        // used, otherwise the original throwable.
        val displayMessage = e?.throwable as? ApiException ?: throwable
        // Falls back to toString() when the exception has no localized message.
        var message = displayMessage.localizedMessage ?: displayMessage.toString()
        if (isKnownException(displayMessage)) {
            // 去掉消息中从 "http" 开始的部分
            if (message.contains("http")) {
                message = message.substring(0, message.indexOf("http"))
            }
        }
        // Any ErrorResult gets the image download failure text, whatever the message built above.
        if (throwable is ErrorResult) {
            message = App.instance.getString(R.string.img_download_fail)
        }
        return message
    }


    fun handleResultError(context: Context, result: Result<*>) {
        if (!result.isError) {
            return
        }
        // isError was true above, so error() is expected to be non-null here.
        val error = result.error()!!
        throwMappedError(context, error)
    }


    fun consumeErrorMessage(error: Throwable?, messageConsumer: (message: String?) -> Unit) {
        // Only ApiException or HttpException messages are passed on; anything else, or null, gives
        // the consumer null.
        messageConsumer(if (error != null && isKnownException(error)) error.message else null)
    }


    fun <T> throwIfNotSuccessful(context: Context, response: Response<T>) {
        // Logs before the success check, so cached successful responses are logged too.
        logCacheInfo(response)
        if (response.isSuccessful) return
        var error: Error;var string: String? = null
        try {
            // A missing error body raises NullPointerException, which the handler below catches.
            string = response.errorBody()!!.string()
            error = App.instance.appComponent.gson.fromJson(string, Error::class.java)
        } catch (e: Exception) {
            when (e) {
                is IOException, is JsonParseException, is NullPointerException -> {
                    LogUtil.d("未知请求")
                    // For an unreadable body, a code of 500 or above throws ApiException at once;
                    // below 500 it builds a fallback Error holding the code, such as 404.
                    error = if (response.code() >= 500) {
                        throw ApiException(context.getString(R.string.unknown_error), e)
                    } else {
                        LogUtil.d("errorString $string")
                        LogUtil.d(e.localizedMessage)
                        val message = context.getString(R.string.unknown_error_with_code, response.code())
                        Error(message, null)
                    }
                }
                else -> throw e
            }
        }
        LogUtil.d(message = string)
        // Reached with either the parsed or the fallback Error, and carries the status code and
        // request URL.
        throw HttpException(code = response.code(), url = response.raw().request().url().toString(), error = error)
    }

    fun throwMappedError(context: Context, throwable: Throwable) {
        when {
            // The connectivity check comes first, so when offline the no-internet message wins
            // even over a connect error.
            isNoNetwork() -> throw ApiException(context.getString(R.string.no_internet), throwable)
            // Checks both the throwable and its direct cause, since the interceptor wraps
            // IOExceptions.
            throwable is ConnectException || throwable.cause is ConnectException || throwable is UnknownHostException || throwable.cause is UnknownHostException -> throw ApiException(context.getString(R.string.generic_server_down_3), throwable)
            throwable is SocketTimeoutException || throwable.cause is SocketTimeoutException -> throw ApiException(context.getString(R.string.generic_server_timeout), throwable)
            // An existing ApiException is rethrown as is, so it is not wrapped twice.
            throwable is ApiException -> throw throwable
            else -> {
                LogUtil.d(throwable.localizedMessage)
                throw ApiException(context.getString(R.string.unknown_error), throwable)
            }
        }
    }

    /**
     * 重试策略，带错误码 10086 的监听
     */
    fun createRetryPolicy() = RetryWithDelay(retryTimes = 2, retryDuration = 3).also { it.listener = { error -> isCustomCode10086(error) } }

    fun isCustomCode10088(error: Throwable) = hasErrorCode(error, 10088)

    private fun isCustomCode10086(error: Throwable) = hasErrorCode(error, 10086)

    private fun isNetworkConnected(): Boolean {
        val cm = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null network list counts as disconnected; any single CONNECTED entry counts as
        // connected.
        val info = cm.allNetworkInfo ?: return false
        info.forEach { if (it.state == NetworkInfo.State.CONNECTED) return true }
        return false
    }

    /**
     * 默认重试策略
     */
    fun createDefaultRetryPolicy() = RetryWithDelay(2, 3)

    fun isNoNetwork() = !isNetworkConnected()

    fun isUnauthorized(error: Throwable) = hasErrorCode(error, 401)

    private fun isKnownException(error: Throwable) = error is ApiException || error is HttpException
    private fun logCacheInfo(response: Response<*>) {
        // The log line is written only when a cache response is present.
        val hasCache = response.raw().cacheResponse() != null
        val hasResponse = response.raw().networkResponse() != null
        if (hasCache) {
            LogUtil.d("has cache: " + hasCache.toString()
                    + ", has network response: " + hasResponse)
        }
    }

    /**
     * Logs every call; true only for an HttpException whose parsed Error has a matching code, and
     * false when that Error is null.
     */
    private fun hasErrorCode(error: Throwable, errorCode: Int): Boolean {
        LogUtil.d(error.localizedMessage)
        return error is HttpException && error.error?.code == errorCode
    }


    /**
     * Only sets threading: subscribe and unsubscribe on the app IO scheduler, and deliver results
     * on the main thread.
     */
    @JvmStatic
    fun <T> createErrorMapper(): ObservableTransformer<T, T> =
            ObservableTransformer { upstream ->
                upstream
                        .subscribeOn(App.instance.ioScheduler())
                        .unsubscribeOn(App.instance.ioScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
            }

    /**
     * Matches only HttpException with status 404, not other exception types.
     */
    @JvmStatic
    fun isHttpNotFound(throwable: Throwable) = throwable is HttpException && throwable.code == 404

}
