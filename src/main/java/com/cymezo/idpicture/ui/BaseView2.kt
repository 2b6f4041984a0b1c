/*
 * Declares what a screen exposes to the code driving it: a context, message and toast output,
 * loading dismissal, and shared network, disposable and JSON helpers.
 */
package com.cymezo.idpicture.ui

import android.content.Context
import com.google.gson.Gson
import com.cymezo.idpicture.http.NetworkService
import io.reactivex.disposables.CompositeDisposable

interface BaseView2 {
    val context2: Context

    fun showMessage(message: String)

    fun showToast(message: String)

    fun showToastRes(resId: Int)

    val networkService: NetworkService

    val disposable: CompositeDisposable

    val gson: Gson

    fun dismissLoading()
}
