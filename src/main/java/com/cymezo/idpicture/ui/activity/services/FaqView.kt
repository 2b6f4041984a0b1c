/*
 * Callbacks from FaqPresenter to the FAQ screen: the categories, a category's questions, a counted
 * click and the two votes, each paired with its failure.
 */
package com.cymezo.idpicture.ui.activity.services

import com.cymezo.idpicture.bean.Faqs
import com.cymezo.idpicture.bean.FeedbackCategories
import com.cymezo.idpicture.ui.BaseView2

interface FaqView : BaseView2 {
    fun showCategories(categories: FeedbackCategories)

    fun showFaqsCategoriesError(e: Throwable)

    fun showFaqs(faqs: Faqs)

    fun showFaqsError(e: Throwable)

    fun showQuestionClicked()

    fun showQuestionClicksError()

    fun showQuestionResolved()

    fun showQuestionResolvedError()

    fun showQuestionUnresolved()

    fun showQuestionUnresolvedError()
}
