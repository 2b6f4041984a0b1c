/*
 * Runs the order-email network requests and passes each outcome to the attached view. Each request
 * maps the response body, converts errors through HttpErrorHandler, and adds its subscription to
 * the view's disposable. On failure the presenter also calls dismissLoading itself.
 */
package com.cymezo.idpicture.ui.activity.orderemail

import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2

class OrderEmailPresenter : BasePresenter2<OrderEmailView>() {

  fun markEmailRead(emailSendId: Int) {
    // With no view attached, no request is made.
    view?.let { v ->
      v.disposable.add(
          v.networkService
              .postEmailReadState(emailSendId)
              .map(ResponseBodyMapper())
              .compose(HttpErrorHandler.createErrorMapper())
              .subscribe(
                  {
                    // view is read again because it may have detached before the response arrived.
                    view?.onReadSuccess(emailSendId)
                  },
                  {
                    view?.onReadError(it)
                    view?.dismissLoading()
                  }
              )
      )
    }
  }

  fun loadEmailList(orderId: Int) {
    view?.let { v ->
      v.disposable.add(
          v.networkService
              .getEmailList(orderId)
              .map(ResponseBodyMapper())
              .compose(HttpErrorHandler.createErrorMapper())
              .subscribe(
                  {
                    view?.onEmailListLoaded(it)
                  },
                  {
                    view?.onEmailListError(it)
                    view?.dismissLoading()
                  }
              )
      )
    }
  }

  fun loadEmailInfo(emailSendId: Int) {
    view?.let { v ->
      v.disposable.add(
          v.networkService
              .getEmailInfo(emailSendId)
              .map(ResponseBodyMapper())
              .compose(HttpErrorHandler.createErrorMapper())
              .subscribe(
                  {
                    // The id is passed back so the view can cache the reply info under the email
                    // it was requested for.
                    view?.onEmailInfoLoaded(emailSendId, it)
                  },
                  {
                    view?.onEmailInfoError(it)
                    view?.dismissLoading()
                  }
              )
      )
    }
  }
}
