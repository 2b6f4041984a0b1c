/*
 * Holds a view reference and a lazily created CompositeDisposable for subclasses; attachView sets
 * the view, and detach disposes the subscriptions and then clears the view.
 */
package com.cymezo.idpicture.ui.dialog

import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvpPresenter<EditCheckAnimMvpView> {

    private var view: EditCheckAnimMvpView? = null
    private var disposables: CompositeDisposable? = null

    protected fun getDisposables(): CompositeDisposable {
        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one is
        // created after dispose or detach.
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }
        return disposables!!
    }

    open fun detach() {
        dispose()
        view = null
    }

    open fun attachView(view: EditCheckAnimMvpView) {
        this.view = view
    }

    protected fun getView(): EditCheckAnimMvpView? = view

    fun dispose() {
        disposables?.dispose()
    }

    protected fun setView(view: EditCheckAnimMvpView?) {
        this.view = view
    }
}
