/*
 * Keeps the attached view and a subscription set for subclasses; detachView disposes that set and
 * clears the view, and the disposables getter builds a new set on next use.
 */
package com.cymezo.idpicture.ui

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter2<V : BaseView2> {


    /**
     * 持有view类
     */
    protected var view: V? = null

    /**
     * 管理订阅消息的集合
     */
    private var disposableSet: CompositeDisposable? = null

    /**
     * 获取订阅集合，为空或已释放时重新创建
     */
    protected val disposables: CompositeDisposable
        get() {
            // RxJava disposes anything added to an already disposed set at once, so a new set is
            // built here.
            if (disposableSet == null || disposableSet?.isDisposed == true) {
                disposableSet = CompositeDisposable()
            }
            return disposableSet!!
        }

    /**
     * 关联view
     */
    open fun attachView(view: V) {
        this.view = view
    }

    /**
     * 解除view的关联
     */
    open fun detachView() {
        clearDisposables()
        this.view = null
    }


    /**
     * dispose所有订阅
     */
    fun clearDisposables() {
        disposableSet?.dispose()
    }


}
