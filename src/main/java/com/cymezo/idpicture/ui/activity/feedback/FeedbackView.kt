/*
 * Callbacks a feedback presenter makes to its screen: categories loaded, no data, an image added,
 * and the submit outcome, where the failure callback carries the feedback.
 */
package com.cymezo.idpicture.ui.activity.feedback

import android.graphics.Bitmap
import com.cymezo.idpicture.bean.Feedback
import com.cymezo.idpicture.bean.FeedbackCategories
import com.cymezo.idpicture.ui.BaseView2

interface FeedbackView : BaseView2 {
    fun onCategoriesLoaded(feedbackCategories: FeedbackCategories)

    fun onNoData()

    fun addImage(image: Bitmap)

    fun onSubmitSuccess()

    fun onSubmitFailed(feedback: Feedback, e: Throwable)
}
