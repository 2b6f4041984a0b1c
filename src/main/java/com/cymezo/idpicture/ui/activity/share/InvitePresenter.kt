/*
 * Runs the network calls for the invite screen: loading invite records, submitting a code, and
 * fetching an invite code. Each public method takes the attached view's networkService, maps the
 * response body with ResponseBodyMapper, applies HttpErrorHandler's error mapper, and subscribes
 * with companion helpers that log and then call the view. If no view is attached when a method is
 * called, nothing is requested. The helpers read presenter.view again when results arrive, so a
 * view that has gone by then receives no callback.
 */
package com.cymezo.idpicture.ui.activity.share

import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.CodeRequest
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.LogUtil
import io.reactivex.disposables.Disposable

class InvitePresenter : BasePresenter2<PromotionCodeView>() {

    companion object {
        /**
         * Logs the result as JSON through the app's shared Gson, then hands it to showInvites.
         */
        private fun onInviteLoaded(presenter: InvitePresenter, share: ShareInvite) {
            LogUtil.i(App.instance.appComponent.gson.toJson(share))
            presenter.view?.showInvites(share)
        }

        /**
         * Logs the error, then lets the view choose its error state through showError.
         */
        private fun loadInvitesFailed(presenter: InvitePresenter, throwable: Throwable) {
            LogUtil.e(throwable)
            presenter.view?.showError(throwable)
        }

        private fun inviteAddSucceeded(presenter: InvitePresenter, share: ShareInvite) {
            LogUtil.i(App.instance.appComponent.gson.toJson(share))
            presenter.view?.onInviteAdded(share)
        }

        private fun inviteAddFailed(presenter: InvitePresenter, e: Throwable) {
            LogUtil.e(e)
            presenter.view?.onSubmitError(e)
        }

        /**
         * Runs when the submit call is subscribed, before any request result.
         */
        private fun showSubmittingToast(presenter: InvitePresenter, disposable: Disposable) {
            presenter.view?.showToast("")
        }

        private fun hideLoadingAfterAdd(presenter: InvitePresenter) {
            presenter.view?.dismissLoading()
        }

        private fun fetchSucceeded(presenter: InvitePresenter, share: ShareInvite) {
            LogUtil.i(App.instance.appComponent.gson.toJson(share))
            presenter.view?.onInviteLoaded(share)
        }

        private fun fetchFailed(presenter: InvitePresenter, e: Throwable) {
            LogUtil.e(e)
            presenter.view?.onFetchError(e)
        }

        private fun showFetchingToast(presenter: InvitePresenter, disposable: Disposable) {
            presenter.view?.showToast("")
        }

        private fun hideLoadingAfterFetch(presenter: InvitePresenter) {
            presenter.view?.dismissLoading()
        }

    }

    /**
     * Has no loading hooks, so the caller shows the loading indicator and the view's result
     * callbacks dismiss it.
     */
    fun loadInvites() {
        view?.let {
            val disposable = it.networkService
                .InviteInfo()
                .map(ResponseBodyMapper())
                .compose<ShareInvite>(HttpErrorHandler.createErrorMapper())
                .subscribe(
                    { onInviteLoaded(this, it) },
                    { loadInvitesFailed(this, it) })
            // Stores the subscription in the presenter's shared disposables collection, alongside
            // the other calls.
            disposables.add(disposable)
        }
    }

    fun inviteAdd(code: String) {
        view?.let {
            val disposable = it.networkService
                .inviteAdd(CodeRequest(code.toUpperCase()))
                .map(ResponseBodyMapper())
                .compose<ShareInvite>(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { disposable -> showSubmittingToast(this, disposable) }
                .doOnTerminate { hideLoadingAfterAdd(this) }
                .subscribe(
                    { inviteAddSucceeded(this, it) },
                    { inviteAddFailed(this, it) })
            disposables.add(disposable)
        }
    }

    /**
     * Follows the same chain as inviteAdd, but it reports to onInviteLoaded and onFetchError.
     */
    fun fetchInviteCode() {
        view?.let {
            val disposable = it.networkService
                .getInvitecode()
                .map(ResponseBodyMapper())
                .compose<ShareInvite>(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { disposable -> showFetchingToast(this, disposable) }
                .doOnTerminate { hideLoadingAfterFetch(this) }
                .subscribe(
                    { fetchSucceeded(this, it) },
                    { fetchFailed(this, it) })
            disposables.add(disposable)
        }
    }

}
