package com.cymezo.idpicture.ui

import com.cymezo.idpicture.http.NetworkService
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable

/**
 * What an activity offers its presenters: its context, messages, loading and the network service.
 */
interface BaseView {
    fun context(): BaseActivity

    fun showMessage(message: String)

    fun showToast(text: String)

    fun showToastRes(resId: Int)

    fun dismissLoading()

    fun getDisposable(): CompositeDisposable

    fun gson(): Gson

    fun networkService(): NetworkService
}
