/*
 * Serves as an RxJava mapping step: each Retrofit Result passes two HttpErrorHandler checks before
 * its body is passed downstream.
 */
package com.cymezo.idpicture.http

import com.cymezo.idpicture.App
import com.cymezo.idpicture.util.LogUtil
import io.reactivex.functions.Function
import retrofit2.adapter.rxjava2.Result

/**
 * Checks a result for errors and unwraps the body of its response.
 */
class ResponseBodyMapper<T> : Function<Result<T>, T> {
    private val context = App.instance

    override fun apply(httpResult: Result<T>): T {
        LogUtil.d("数据包zoul")
        HttpErrorHandler.handleResultError(context, httpResult)
        val response = httpResult.response()
        // The !! throws NullPointerException when the Result carries no response.
        HttpErrorHandler.throwIfNotSuccessful(context, response!!)
        LogUtil.d("数据包")
        // A null body also throws here.
        return response.body()!!
    }
}
