/*
 * Links and manages the user's account with the server through NetworkService: loading the link,
 * creating it, cancelling it, registering a phone and changing the nickname. Every request goes
 * through ResponseBodyMapper and HttpErrorHandler's error mapper. It is then subscribed with an
 * HttpObserver that shares one CompositeDisposable. A successful response is kept as JSON text in
 * rechargeInfo and passed to the attached RechargeListener, while the attached view gets toasts
 * and loading dismissal. Callers must call attachListener before a request to receive its outcome.
 * createConnection and fetchPhone first fetch a token through TokenLoader when none is stored,
 * then rerun themselves.
 */
package com.cymezo.idpicture.util

import com.google.gson.JsonObject
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.LoginPost
import com.cymezo.idpicture.bean.PhoneRequest
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpObserver
import com.cymezo.idpicture.http.NetworkService
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseView2
import io.reactivex.disposables.CompositeDisposable

class AccountManager(private val networkService: NetworkService) {

    /**
     * Single receiver of request outcomes; each attachListener replaces it, and callbacks on null
     * are skipped.
     */
    private var currentListener: RechargeListener? = null
    /**
     * Handed to every HttpObserver and to TokenLoader.loadToken, so all subscriptions made here
     * are collected in one place.
     */
    private val disposables = CompositeDisposable()

    private var view: BaseView2? = null

    /**
     * Last account response as JSON text; null until a request succeeds, and reset to null by a
     * successful cancelConnection.
     */
    var rechargeInfo: String? = null

    /**
     * The type passed to onResult is REQUEST_TYPE_CONNECTION or REQUEST_TYPE_CREATE.
     */
    interface RechargeListener {
        fun onResult(type: Int, rechargeInfo: String?)
        fun onUnauthorized()
        fun onError2()

        fun onCancelled()
    }

    /**
     * Example: with rechargeInfo already set, purse=false answers at once from the cache, while
     * purse=true or purse=null sends a new request.
     */
    private fun loadConnection(needLoading: Boolean, purse: Boolean?) {
        // Cached info is only reused when purse is explicitly false
        if (rechargeInfo == null || purse != false) {

            networkService.connection()
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper<JsonObject>())
                    .doOnSubscribe { if (needLoading) view?.showToast("正在获取账户信息") }
                    .doOnTerminate {
                        if (needLoading) {
                            view?.dismissLoading()
                        }
                    }
                    .subscribe(object : HttpObserver<JsonObject>(disposables) {

                        override fun onError(e: Throwable) {
                            view?.dismissLoading()

                            // A not-found HTTP error is reported as onUnauthorized, and every
                            // other error as onError2.
                            if (HttpErrorHandler.isHttpNotFound(e)) {
                                currentListener?.onUnauthorized()
                            } else {
                                currentListener?.onError2()
                            }
                        }

                        override fun onNext(t: JsonObject) {
                            view?.dismissLoading()
                            // Caching the response lets a later fetchConnection with purse=false
                            // skip the network.
                            rechargeInfo = t.toString()
                            currentListener?.onResult(REQUEST_TYPE_CONNECTION, rechargeInfo)
                        }
                    })

        } else {
            // The cached value is delivered synchronously on the caller's thread, with no toast or
            // loading change.
            currentListener?.onResult(REQUEST_TYPE_CONNECTION, rechargeInfo)
        }

    }

    /**
     * On success the cache is cleared, the listener gets onCancelled, and then
     * App.instance.logout() runs, in that order.
     */
    fun cancelConnection() {
        view?.showToast("正在取消账户关联")
        networkService.connectionCancel()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper<JsonObject>())
                .doOnTerminate { view?.dismissLoading() }
                .subscribe(object : HttpObserver<JsonObject>(disposables) {
                    override fun onError(e: Throwable) {
                        // Not-found errors go to onUnauthorized without a toast; other errors show
                        // a toast and then call onError2.
                        if (HttpErrorHandler.isHttpNotFound(e)) {
                            currentListener?.onUnauthorized()
                        } else {
                            Toasts.showError(e)
                            currentListener?.onError2()
                        }
                    }

                    override fun onNext(t: JsonObject) {
                        rechargeInfo = null
                        currentListener?.onCancelled()
                        App.instance.logout()
                    }

                })

    }

    @Synchronized
    fun attachListener(listener: RechargeListener, view: BaseView2) {
        currentListener = listener
        this.view = view
    }


    /**
     * Each field is cleared only if it still holds the given instance, so a screen detaching late
     * cannot undo a newer screen's attach.
     */
    @Synchronized
    fun detachListener(listener: RechargeListener, view: BaseView2) {
        if (currentListener == listener) {
            currentListener = null
        }
        if (this.view == view) {
            this.view = null
        }
    }


    /**
     * Links a login identified by type, accessToken and uid. Success is reported as
     * REQUEST_TYPE_CREATE. A failure is only logged, shown as a toast and closes the loading; the
     * listener is not told.
     */
    fun createConnection(type: String, accessToken: String, uid: String) {

        // Logged out, the token is gone: a new one is got first, as the start does.
        if (isNotConnected()) {
            // Returns at once; the same call is repeated with the same arguments from the token
            // loader's success callback.
            return loadToken { createConnection(type, accessToken, uid) }
        }

        view?.showToast("关联账户中")
        val post = LoginPost(type, accessToken, uid)

        networkService.connectionCreate(post)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper<JsonObject>())
                .subscribe(object : HttpObserver<JsonObject>(disposables) {

                    override fun onError(e: Throwable) {
                        LogUtil.e(e)
                        Toasts.showError(e)
                        view?.dismissLoading()
                    }

                    override fun onNext(t: JsonObject) {
                        rechargeInfo = t.toString()
                        currentListener?.onResult(REQUEST_TYPE_CREATE, rechargeInfo)
                        // The "Logout" preference is set to true only after a successful link.
                        SharedPreferenceHelper.putBoolean("Logout", true)
                        view?.dismissLoading()
                    }

                })
    }


    /**
     * With isPurse=false the response itself becomes the cached account info. With isPurse=true it
     * is discarded and loadConnection(true, true) fetches fresh account info instead.
     */
    fun fetchPhone(token: String? = null, phone: String? = null, code: String? = null, isPurse: Boolean = false) {
        if (isNotConnected()) {
            return loadToken { fetchPhone(token, phone, code, isPurse) }
        }

        // The linking toast appears only when a code or token is given, not for a call carrying
        // just a phone.
        if (null != code || null != token) {
            view?.showToast("关联账户中")
        }

        val request = PhoneRequest(token, phone, code)

        networkService.registerPhone(request)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper<JsonObject>())
                .subscribe(object : HttpObserver<JsonObject>(disposables) {

                    override fun onError(e: Throwable) {
                        LogUtil.e(e)
                        Toasts.showError(e)
                        view?.dismissLoading()
                    }

                    override fun onNext(t: JsonObject) {
                        if (!isPurse) {
                            rechargeInfo = t.toString()
                            currentListener?.onResult(REQUEST_TYPE_CONNECTION, rechargeInfo)
                            SharedPreferenceHelper.putBoolean("Logout", true)
                            view?.dismissLoading()
                        } else {
                            // purse=true makes loadConnection bypass any cached rechargeInfo.
                            loadConnection(true, true)
                        }
                    }

                })
    }


    /**
     * With the defaults, cached info is reused when present and no loading toast is shown or
     * dismissed.
     */
    fun fetchConnection(needLoading: Boolean = false, purse: Boolean? = false) {
        loadConnection(needLoading, purse)
    }


    private fun isNotConnected(): Boolean = SharedPreferenceHelper.isTokenEmpty()

    /** Gets a token as the start does (logging out clears it), then runs [then]; a failure closes the loading. */
    private fun loadToken(then: () -> Unit) {
        // A new TokenLoader is created for each call; on failure the pending request is dropped.
        TokenLoader(networkService).setLoadListener(object : TokenLoader.LoadListener {
            override fun onLoaded() = then()
            override fun onLoadFailed() {
                view?.dismissLoading()
            }
        }).loadToken(disposables)
    }

    /**
     * Sends a one-entry map {"nickname": nickname} to putConnectionPurse. The returned account
     * replaces the cache and is reported as REQUEST_TYPE_CONNECTION.
     */
    fun updateNickname(nickname: String) {
        view?.showToast("正在修改昵称")
        val map = HashMap<String, String>()
        map["nickname"] = nickname
        networkService
                .putConnectionPurse(map)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper<JsonObject>())
                .subscribe(object : HttpObserver<JsonObject>(disposables) {
                    override fun onError(e: Throwable) {
                        LogUtil.e(e)
                        Toasts.showError(e)
                        view?.dismissLoading()
                    }

                    override fun onNext(t: JsonObject) {
                        rechargeInfo = t.toString()
                        currentListener?.onResult(REQUEST_TYPE_CONNECTION, rechargeInfo)
                        view?.dismissLoading()
                    }

                })
    }

}
