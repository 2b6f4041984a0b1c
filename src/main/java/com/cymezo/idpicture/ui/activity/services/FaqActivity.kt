/*
 * Loads the FAQ categories through FaqPresenter, shows them in a four-column grid, and loads the
 * questions of each tapped category, starting with the first. Each question row is inflated into
 * the questions container. Tapping the question toggles its answer panel, and opening it reports a
 * click, while the resolved and unresolved buttons send votes whose outcome comes back as toasts.
 * The presenter is attached in onCreate before the first load and detached in onDestroy, and every
 * result returns through the FaqView callbacks.
 */
package com.cymezo.idpicture.ui.activity.services

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Faqs
import com.cymezo.idpicture.bean.FeedbackCategories
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.activity_faq.*

/**
 * The common questions, by category (the first one shown at the start). A question opens its answer,
 * which the user can mark as solving the problem or not; the backend counts both.
 */
class FaqActivity : ActionBarActivity(), FaqView {

    private val presenter = FaqPresenter()

    override fun getLayoutId(): Int = R.layout.activity_faq

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.faq_title))
        presenter.attachView(this)
        presenter.loadFaqsCategories()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showCategories(categories: FeedbackCategories) {
        val list = categories.categories
        val adapter = CategoryAdapter(this, list)
        // A tap loads that category's questions by id; the position is looked up in the same list
        // the adapter shows.
        adapter.onItemClick = { presenter.loadFaqsByCategoryId(list[it].id) }
        faqCategories.layoutManager = GridLayoutManager(this, 4)
        faqCategories.adapter = adapter
        // With no categories, no tab is selected and no question request is sent.
        if (list.isNotEmpty()) {
            adapter.setSelectedPosition(0)
            presenter.loadFaqsByCategoryId(list[0].id)
        }
    }

    override fun showFaqs(faqs: Faqs) {
        // Rows from the previous category are removed first, so switching categories replaces the
        // list rather than adding to it.
        questions.removeAllViews()
        for (faq in faqs.faqs) {
            // Rows are inflated without being attached, then added at the end of each pass of the
            // loop.
            val row = layoutInflater.inflate(R.layout.item_faq, questions, false)
            val opened = row.findViewById<View>(R.id.opened)
            row.findViewById<TextView>(R.id.question).text = faq.question
            row.findViewById<TextView>(R.id.answer).text = faq.answer
            row.findViewById<View>(R.id.question).setOnThrottledClickListener {
                opened.visibility = if (opened.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                // Only opening the answer counts as a click; closing it sends nothing.
                if (opened.visibility == View.VISIBLE) presenter.loadQuestionClicks(faq.id)
            }
            // Votes can be sent any number of times per question; each one goes to the presenter
            // with the question id.
            row.findViewById<View>(R.id.resolved).setOnThrottledClickListener { presenter.loadQuestionResolved(faq.id) }
            row.findViewById<View>(R.id.unresolved).setOnThrottledClickListener { presenter.loadQuestionUnresolved(faq.id) }
            questions.addView(row)
        }
    }

    override fun showFaqsCategoriesError(e: Throwable) = Toasts.showError(e)

    override fun showFaqsError(e: Throwable) = Toasts.showError(e)

    // A counted click needs no feedback, and neither does a failed one.
    override fun showQuestionClicked() {}

    override fun showQuestionClicksError() {}

    override fun showQuestionResolved() = Toasts.showShort(getString(R.string.faq_thanks))

    override fun showQuestionResolvedError() = Toasts.showShort(getString(R.string.faq_vote_failed))

    override fun showQuestionUnresolved() = Toasts.showShort(getString(R.string.faq_sorry))

    override fun showQuestionUnresolvedError() = Toasts.showShort(getString(R.string.faq_vote_failed))
}
