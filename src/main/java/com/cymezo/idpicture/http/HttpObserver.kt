package com.cymezo.idpicture.http

import com.cymezo.idpicture.util.LogUtil
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * An Observer whose subscription joins the screen's disposables, so it ends with the screen.
 */
abstract class HttpObserver<T>(private val disposables: CompositeDisposable) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
        disposables.add(d)
    }

    override fun onError(e: Throwable) {
        LogUtil.e(e)
    }

    override fun onComplete() {}
}
