/*
 * Fetches FAQ categories and questions and reports question clicks and resolved or unresolved
 * feedback through the attached view's network service. Each public load method builds the same
 * chain: it maps the response body into the type its success callback expects, applies the shared
 * HTTP error mapper, and subscribes with a success and an error callback. The subscription is kept
 * in the inherited disposables collection. Each callback only relays its outcome to the view, and
 * every error callback logs the throwable first.
 */
package com.cymezo.idpicture.ui.activity.services

import com.google.gson.JsonObject
import com.cymezo.idpicture.bean.Faqs
import com.cymezo.idpicture.bean.FeedbackCategories
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.LogUtil

/** Loads FAQ categories and questions and reports question feedback, forwarding results to [FaqView]. */
class FaqPresenter : BasePresenter2<FaqView>() {

    fun loadQuestionClicks(question_id: Int) {

        // The safe-call chain stops here if there is no view or network service, so no request is
        // made and nothing is added to disposables.
        view?.networkService?.QuestionClicks(question_id)
                ?.map(ResponseBodyMapper())
                ?.compose(HttpErrorHandler.createErrorMapper())
                ?.subscribe(
                        { onQuestionClicked(it) },
                        { onQuestionClicksError(it) }
                )
                ?.let {
                    // Keeps the subscription in the presenter's disposables instead of dropping
                    // it.
                    disposables.add(it)
                }
    }

    fun loadFaqsByCategoryId(category_id: Int) {
        // The body is mapped to Faqs, the type onFaqsLoaded takes.
        view?.networkService?.FaqsCategorieyByid(category_id)
                ?.map(ResponseBodyMapper())
                ?.compose(HttpErrorHandler.createErrorMapper())
                ?.subscribe(
                        { onFaqsLoaded(it) },
                        { onFaqsError(it) }
                )
                ?.let {
                    disposables.add(it)
                }
    }


    /**
     * Resolved and unresolved feedback use separate endpoints and separate callbacks.
     */
    fun loadQuestionResolved(question_id: Int) {
        view?.networkService?.QuestionResolved(question_id)
                ?.map(ResponseBodyMapper())
                ?.compose(HttpErrorHandler.createErrorMapper())
                ?.subscribe(
                        { onQuestionResolved(it) },
                        { onQuestionResolvedError(it) }
                )
                ?.let {
                    disposables.add(it)
                }
    }

    fun loadFaqsCategories() {
        // The body is mapped to FeedbackCategories here, the type handleCategories takes.
        view?.networkService?.FaqsCategories()
                ?.map(ResponseBodyMapper())
                ?.compose(HttpErrorHandler.createErrorMapper())
                ?.subscribe(
                        { handleCategories(it) },
                        { onFaqsCategoriesError(it) }
                )
                ?.let {
                    disposables.add(it)
                }
    }

    fun loadQuestionUnresolved(question_id: Int) {
        view?.networkService?.QuestionUnResolved(question_id)
                ?.map(ResponseBodyMapper())
                ?.compose(HttpErrorHandler.createErrorMapper())
                ?.subscribe(
                        { onQuestionUnresolved(it) },
                        { onQuestionUnresolvedError(it) }
                )
                ?.let {
                    disposables.add(it)
                }
    }


    /**
     * All callbacks go through view?., so a result that arrives after the view is gone does
     * nothing.
     */
    private fun onFaqsLoaded(faqs: Faqs) {
        view?.showFaqs(faqs)
    }

    /**
     * The JsonObject payload is ignored and the view only learns that the call succeeded.
     */
    private fun onQuestionClicked(json: JsonObject) {
        view?.showQuestionClicked()
    }

    private fun onQuestionResolved(json: JsonObject) {
        view?.showQuestionResolved()
    }

    private fun onQuestionUnresolved(json: JsonObject) {
        view?.showQuestionUnresolved()
    }

    private fun handleCategories(categories: FeedbackCategories) {
        view?.showCategories(categories)
    }


    /**
     * FAQ and category errors pass the throwable on to the view, but click and feedback errors
     * only signal failure.
     */
    private fun onFaqsError(e: Throwable) {
        LogUtil.e(e)
        view?.showFaqsError(e)
    }

    private fun onQuestionClicksError(e: Throwable) {
        LogUtil.e(e)
        view?.showQuestionClicksError()
    }

    private fun onFaqsCategoriesError(e: Throwable) {
        LogUtil.e(e)
        view?.showFaqsCategoriesError(e)
    }

    private fun onQuestionResolvedError(e: Throwable) {
        LogUtil.e(e)
        view?.showQuestionResolvedError()
    }

    private fun onQuestionUnresolvedError(e: Throwable) {
        LogUtil.e(e)
        view?.showQuestionUnresolvedError()
    }
}
