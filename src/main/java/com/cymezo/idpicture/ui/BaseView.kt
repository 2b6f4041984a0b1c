package com.cymezo.idpicture.ui

import com.cymezo.idpicture.http.NetworkService
import com.google.gson.Gson

/**
 * What an activity offers its presenters: besides BaseView2, itself, Gson and the network service.
 */
interface BaseView : BaseView2 {
    fun context(): BaseActivity

    fun gson(): Gson

    fun networkService(): NetworkService
}
