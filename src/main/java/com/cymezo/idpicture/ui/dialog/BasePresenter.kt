/*
 * Base for presenters that holds one attached view plus a lazily created Rx disposable container;
 * detachView disposes pending subscriptions before dropping the view.
 */
package com.cymezo.idpicture.ui.dialog

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<EditAnimMvpView> {
    private var view: EditAnimMvpView? = null
    private var disposables: CompositeDisposable? = null

    // Recreates the container when it is missing or already disposed
    protected fun getDisposables(): CompositeDisposable {
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }
        return disposables!!
    }

    protected fun getView(): EditAnimMvpView? {
        return view
    }

    open fun attachView(view: EditAnimMvpView) {
        this.view = view
    }

    open fun detachView() {
        clearDisposables()
        view = null
    }

    fun clearDisposables() {
        // Dispose leaves the field set, so getDisposables later swaps in a fresh container instead
        // of reusing a dead one.
        if (disposables != null) disposables!!.dispose()
    }

    protected fun setView(view: EditAnimMvpView?) {
        this.view = view
    }

}
