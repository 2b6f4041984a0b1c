/*
 * Drives the invite screen: it loads invite info and Turing templates, and submits an entered
 * invite code. Each call starts only when a view is attached, runs the response through
 * ResponseBodyMapper and the HTTP error mapper, and stores its subscription in disposables.
 * Results and errors reach InviteView through private helpers. Failures to load invite info or
 * submit a code are also logged, and the ShareInvite returned for a submitted code is logged as
 * JSON.
 */
package com.cymezo.idpicture.ui.activity.discounts

import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.CodeRequest
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.bean.TuringModel
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.LogUtil

class InvitePresenter : BasePresenter2<InviteView>() {

    fun loadInviteInfo() {
        view?.run {
            disposables.add(networkService
                .InviteInfo()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe(
                    { handleInviteInfoLoaded(it) },
                    { handleInviteInfoError(it) }))
        }
    }

    fun loadTuringTemplates() {
        view?.run {
            disposables.add(networkService.getTuringTemplates()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ showTuringTemplates(it) }, { handleLoadError(it) }))
        }
    }

    fun submitInviteCode(code: String) {
        view?.run {
            // The code is upper-cased with the default locale before sending, so "ab12cd" goes out
            // as "AB12CD", alongside a fixed second field.
            disposables.add(networkService.inviteAdd(CodeRequest(code.toUpperCase(), "deep_beauty"))
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showLoading() }
                .doOnTerminate { hideLoading() }
                .subscribe({ handleInviteAdded(it) }, { handleInviteAddError(it) }))

        }
    }

    private fun InvitePresenter.handleLoadError(e: Throwable) {
        view?.showError(e)
    }

    private fun InvitePresenter.handleInviteInfoLoaded(it: ShareInvite) {
        view?.showInviteInfo(it)
    }

    private fun InvitePresenter.handleInviteInfoError(e: Throwable) {
        LogUtil.e(e)
        view?.showError(e)
    }

    private fun InvitePresenter.handleInviteAddError(e: Throwable) {
        LogUtil.e(e)
        view?.showError(e)
    }

    private fun InvitePresenter.handleInviteAdded(invite: ShareInvite) {
        // Serialises the invite with the app-wide Gson instance, only for this log line.
        LogUtil.i(App.instance.appComponent.gson.toJson(invite))
        view?.showInviteAdded(invite)
    }

    private fun InvitePresenter.hideLoading() {
        view?.dismissLoading()
    }

    private fun InvitePresenter.showLoading() {
        view?.showToast("")
    }

    private fun InvitePresenter.showTuringTemplates(model: TuringModel) {
        view?.showTuringTemplates(model)
    }
}
