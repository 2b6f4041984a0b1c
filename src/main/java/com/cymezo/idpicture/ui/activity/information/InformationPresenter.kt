/*
 * Fetches the article list through the view's networkService, maps the response body and errors,
 * and adds the subscription to the view's disposable. If the view or its disposable is null, the
 * request is not made at all.
 */
package com.cymezo.idpicture.ui.activity.information

import com.cymezo.idpicture.bean.Inform
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.Toasts
import io.reactivex.disposables.Disposable

class InformationPresenter: BasePresenter2<InformationView>() {
	fun loadArticles() {
		view?.
				disposable?.
				add(
						view!!.networkService
								.getArticleList()
								.map(ResponseBodyMapper())
								.compose(HttpErrorHandler.createErrorMapper())
								.doOnSubscribe { onSubscribe(it) }
								.doOnTerminate { onTerminate() }
								.subscribe({ onSuccess(it) }, { onError(it) })
				)

	}

	var data: Inform? = null

	private fun onSubscribe(disposable: Disposable) {}

	/**
	 * Data is stored before showInform, since the fragment reads presenter.data to fill its
	 * adapter.
	 */
	private fun onSuccess(invoice: Inform) {
		this.data = invoice
		view?.showInform(invoice)
	}

	private fun onTerminate() {}

	private fun onError(e: Throwable) {
		view?.showError(e)
		Toasts.showError(e)
	}
}
