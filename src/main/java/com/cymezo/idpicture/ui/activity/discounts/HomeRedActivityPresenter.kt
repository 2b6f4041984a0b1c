/*
 * Loads the home red-activity data through the network service and shows it on the attached view.
 * The response is mapped and its errors converted before delivery. A loading message shows while
 * the request runs, and failures are toasted rather than passed to the view.
 */
package com.cymezo.idpicture.ui.activity.discounts

import com.cymezo.idpicture.bean.photo.HomeRedActivityResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.Toasts

class HomeRedActivityPresenter : BasePresenter2<HomeRedActivityView>() {

    fun loadHomeRedActivity() {
        // With no attached view, no request is made; the subscription is kept in disposables.
        view?.run {
            disposables.add(networkService
                .getHomeRedActivity()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showLoading() }
                .doOnTerminate { hideLoading() }
                .subscribe({ showResult(it) }, { showError2(it) }))
        }
    }

    private fun showError2(e: Throwable) {
        Toasts.showError(e)
    }

    /**
     * Each helper re-reads view with a safe call, so a callback after the view is gone does
     * nothing.
     */
    private fun HomeRedActivityPresenter.showLoading() {
        view?.showMessage("加载中")
    }

    private fun HomeRedActivityPresenter.showResult(result: HomeRedActivityResult) {
        view?.showHomeRedActivity(result)
    }

    private fun HomeRedActivityPresenter.hideLoading() {
        view?.dismissLoading()
    }
}
