/*
 * Requests postures for the attached GesturesView and keeps the subscription in disposables. A
 * successful body is serialized back to a string and parsed into Gestures. An error is logged and
 * reported through showLoadError.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import com.google.gson.JsonObject
import com.cymezo.idpicture.bean.photo.Gestures
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.LogUtil

/**
 * 獲取pose出來的presenter
 */
class GesturePresenter : BasePresenter2<GesturesView>() {


    fun loadGestures() {
        // Makes no request while no view is attached.
        view?.also { view ->
            disposables.add(view.networkService
                .getPostures()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe(
                    { handleResponse(it) },
                    { handleError(it) }
                ))

        }

    }


    private fun handleResponse(json: JsonObject) {
        val body = json.toString()
        renderGestures(body)
    }


    private fun handleError(e: Throwable) {
        LogUtil.e(e)

        // If the view has detached in the meantime, the error is only logged.
        view?.showLoadError()
    }


    private fun renderGestures(jsonString: String?) {
        view?.apply {
            if (jsonString == null) {
                showLoadError()
            } else {
                val gestures = gson.fromJson(jsonString, Gestures::class.java)
                showGestures(gestures)
            }

        }

    }

}
