/*
 * Footer view for paged loading that switches between a progress spinner and an error message with
 * a retry control. Clicking the view in its retry state shows the spinner first and only then
 * calls the listener set through setRetryListener.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import com.elvera.mugshot.R
import com.elvera.mugshot.common.ColorUtils

class LoadMoreView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var listener: (() -> Unit)? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreView)

        // Style 2 picks the alternate layout. A value of 1, a missing attribute or any other value
        // falls back to load_more. Both layouts need the loading, errorText and retry ids, because
        // the other methods look these up as non-null views.
        when (a.getInteger(0, 1)) {
            1 -> inflate(context, R.layout.load_more, this)
            2 -> inflate(context, R.layout.load_more_2, this)
            else -> inflate(context, R.layout.load_more, this)
        }

        a.recycle()
    }

    fun setRetryListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    fun showLoading() {
        setVisibility(View.VISIBLE)
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.errorText).visibility = View.GONE
        findViewById<TextView>(R.id.retry).visibility = View.GONE
        // This swaps out the retry click handler, so taps during loading start no further retry.
        setOnClickListener(NoOpClickListener)
    }

    fun showRetry() {
        setVisibility(View.VISIBLE)
        findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.retry).visibility = View.VISIBLE
        // The whole view is the click target, not just the retry label.
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onRetry()
            }
        })
    }

    fun showRetryOrNot(show: Boolean) {
        // This only toggles the retry label. The error text and click handler stay as they were.
        findViewById<TextView>(R.id.retry).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setErrorText(text: String) {
        findViewById<TextView>(R.id.errorText).text = text
    }

    fun setLoadingColor(@ColorRes color: Int) {
        val progress = findViewById<ProgressBar>(R.id.loading)
        // mutate gives this bar its own drawable state, so the tint does not reach other views
        // that share the drawable.
        val progressDrawable = progress.indeterminateDrawable.mutate()
        progressDrawable.setColorFilter((ColorUtils.getColor(context, color)), PorterDuff.Mode.SRC_IN)
        findViewById<ProgressBar>(R.id.loading).indeterminateDrawable = progressDrawable
    }

    private fun onRetry() {
        // The spinner is shown before the listener runs, so the listener may call showRetry again
        // on failure.
        showLoading()
        listener?.invoke()
    }
}
