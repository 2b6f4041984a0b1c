/*
 * Shows a title, a signed value label and a seek bar, treating bar positions as 0–100 and mapping
 * them linearly onto the range set by initStatus. Call initStatus first: it stores the range,
 * fills both labels, places the bar at the start value and sets the callback. While the user
 * drags, each change is converted into the real range. On release, the value is passed to
 * onProgress and then shown in the label. Child views are found through an id cache that is built
 * on first use.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R

class SeekLayout @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, set, defStyleAttr
) {
    var onProgress: ((Int) -> Unit)? = null
    private var begin: Int = 0
    private var end: Int = 100
    private var viewCache: HashMap<Int, View?>? = null

    init {
        View.inflate(context, R.layout.seek_layout, this)
        findCachedViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Holds the last converted value, so the callback and label change only on release,
            // not at every drag step.
            var progress = 0
            override fun onProgressChanged(bar: SeekBar?, value: Int, fromUser: Boolean) {
                progress = value.toRealProgress(begin, end)
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {}

            override fun onStopTrackingTouch(bar: SeekBar?) {
                onProgress?.invoke(progress)
                findCachedViewById<TextView>(R.id.progress).text = progress.toSignedString()
            }
        })
    }

    private fun Int.toSignedString() = if (this >= 0) "+$this" else "$this"
    /**
     * Example with begin -50 and end 50: 75 gives 75*100/100 - 50 = 25; integer division
     * truncates.
     */
    private fun Int.toRealProgress(from: Int, to: Int) = this * (to - from) / 100 + from
    /**
     * The inverse of toRealProgress: 25 gives (25+50)*100/100 = 75; begin and end must differ,
     * since their difference is the divisor.
     */
    private fun Int.toSeekProgress(from: Int, to: Int) = (this - from) * 100 / (to - from)

    fun initStatus(titleString: String, startAt: Int, begin: Int, end: Int, action: (Int) -> Unit) {
        this.begin = begin
        this.end = end
        findCachedViewById<TextView>(R.id.title).text = titleString
        findCachedViewById<TextView>(R.id.progress).text = startAt.toSignedString()
        // Setting progress can call onProgressChanged and update the stored value, but it does not
        // call onProgress, which only runs on release.
        findCachedViewById<SeekBar>(R.id.seekbar).progress = startAt.toSeekProgress(begin, end)
        onProgress = action
    }


    /**
     * A lookup that finds nothing is stored as null and retried on the next call; the cast to T is
     * unchecked.
     */
    fun <T : View?> findCachedViewById(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view as T
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
