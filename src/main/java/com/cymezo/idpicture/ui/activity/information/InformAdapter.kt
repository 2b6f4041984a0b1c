/*
 * Feeds a RecyclerView with a calendar header followed by article rows, or with the header plus
 * one status row when there is no data or no articles. The header shows the current month, the
 * seven day-of-month numbers of this week, the days marked in data.days, a highlight on today, and
 * the month's and week's tests. Article rows show a title and an image. The image comes from a PNG
 * cache file when one exists; otherwise it is loaded remotely and then written to that file by
 * CacheBitmapSaver. The status row's holder is kept in emptyHolder, so showLoadingState,
 * hideStatus and showError, called later by the owner, switch that row between loading, error and
 * empty, and do nothing before it has been bound.
 */
package com.cymezo.idpicture.ui.activity.information

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Inform
import com.cymezo.idpicture.bean.hotSpec
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.EmptyView
import com.cymezo.idpicture.view.LoadingView
import com.cymezo.idpicture.view.colorlist.RoundRectImageView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class InformAdapter(private val context: Context, var data: Inform?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the article index (adapter position minus one), not the adapter position.
     */
    var OnItemClick: ((Int) -> Unit)? = null
    /**
     * Read only when the status row is bound: true shows the loading view, false shows the error
     * or empty state built from throwable.
     */
    var showLoading: Boolean = false

    private val inflater = LayoutInflater.from(context)
    /**
     * Invoked by the status row's retry action, which showError installs only for an ApiException.
     */
    var onRetry: (() -> Unit)? = null
    var throwable: Throwable? = null
    /**
     * Last bound status row; it is null until bindEmptyHolder runs, and the public state methods
     * are no-ops while it is null.
     */
    private var emptyHolder: EmptyViewHolder? = null

    private fun bindEmptyHolder(holder: EmptyViewHolder) {
        // Stored before updating the row so that later showLoadingState, hideStatus or showError
        // calls reach the same row.
        emptyHolder = holder
        if (showLoading) showLoadingState() else showError(throwable)
    }

    private fun bindArticle(position: Int, holder: ArticleViewHolder) {
        val view = holder.convertView
        // Position 0 is the header, so article i sits at adapter position i + 1; for example,
        // position 1 reads articles[0].
        val value = data?.articles?.get(position - 1)
        view.findViewById<TextView>(R.id.name).text = value?.title
        if (value?.imageUrl != null) {
            //查找文件
            val cacheFile = value?.imageUrl!!.let {
                // The cache file name is the URL with every slash removed, so two URLs that differ
                // only in slashes share one file.
                FileUtil.getCacheFile(context, it.replace("/", ""))
            }
            // A cached file is decoded and shown directly; errors from the decode go to
            // showImageError, which shows the grey placeholder.
            if (cacheFile.exists()) {
                CompositeDisposable().add(
                    Observable.fromCallable { loadCachedBitmap(cacheFile) }
                        .compose(HttpErrorHandler.createErrorMapper())
                        .subscribe(
                            { showBitmap(view, it) },
                            { showImageError(view, it) }
                        )
                )
            } else {
                // With no cache yet, the image loads remotely behind the grey corner placeholder,
                // and CacheBitmapSaver writes the loaded bitmap to cacheFile as PNG so the next
                // bind of this URL takes the cached branch above.
                ImageLoader(CompositeDisposable(), false)
                    .load(value?.imageUrl!!)
                    .placeholder(context.getDrawable(R.drawable.corner_gray)!!)
                    .onBitmapLoaded(CacheBitmapSaver(cacheFile))
                    .into(view.findViewById<RoundRectImageView>(R.id.img1))
            }
        } else {
            // With no URL, the placeholder is set so a recycled row does not keep an earlier
            // article's image.
            view.findViewById<RoundRectImageView>(R.id.img1).setImageResource(R.drawable.corner_gray)
        }
        // The listener captures this bind's position; ItemClickAction subtracts one to report the
        // article index.
        view.setOnThrottledClickListener(action = ItemClickAction(position))
    }

    private fun bindHeader(pos: Int, holder: HeaderViewHolder) {
        val view = holder.convertView
        // Formats the current year and month, separated by a dot, and appends them to the calendar
        // title.
        val simpleDateFormat = SimpleDateFormat("yyyy.MM")
        view.findViewById<TextView>(R.id.time).text = "报考日历 " + simpleDateFormat.format(Date())
        // Seven day-of-month strings, one for each column num1 to num7 in order.
        val weekDates = weekDates()
        view.findViewById<TextView>(R.id.num1).text = weekDates[0]
        view.findViewById<TextView>(R.id.num2).text = weekDates[1]
        view.findViewById<TextView>(R.id.num3).text = weekDates[2]
        view.findViewById<TextView>(R.id.num4).text = weekDates[3]
        view.findViewById<TextView>(R.id.num5).text = weekDates[4]
        view.findViewById<TextView>(R.id.num6).text = weekDates[5]
        view.findViewById<TextView>(R.id.num7).text = weekDates[6]

        // Backgrounds are cleared first because holders are recycled, and a day marked on an
        // earlier bind would otherwise stay marked.
        for (id in listOf(R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7)) {
            view.findViewById<TextView>(id).setBackgroundResource(0)
        }
        if (data != null) {
            if (data!!.days != null) {
                // days uses 1 for Monday through 7 for Sunday, while the columns follow
                // Calendar.DAY_OF_WEEK with num1 as Sunday. Day n therefore goes to column n + 1,
                // 7 wraps to num1, and values outside 1 to 7 are ignored.
                for (i in data!!.days!!) {
                    when (i) {
                        1 -> {
                            view.findViewById<TextView>(R.id.num2).setBackgroundResource(R.drawable.bg_week_a)
                        }
                        2 -> {
                            view.findViewById<TextView>(R.id.num3).setBackgroundResource(R.drawable.bg_week_a)
                        }
                        3 -> {
                            view.findViewById<TextView>(R.id.num4).setBackgroundResource(R.drawable.bg_week_a)
                        }
                        4 -> {
                            view.findViewById<TextView>(R.id.num5).setBackgroundResource(R.drawable.bg_week_a)
                        }
                        5 -> {
                            view.findViewById<TextView>(R.id.num6).setBackgroundResource(R.drawable.bg_week_a)
                        }
                        6 -> {
                            view.findViewById<TextView>(R.id.num7).setBackgroundResource(R.drawable.bg_week_a)
                        }
                        7 -> {
                            view.findViewById<TextView>(R.id.num1).setBackgroundResource(R.drawable.bg_week_a)
                        }
                    }
                }
            }
        }

        // Every column's text colour is reset for the same recycling reason, before today's column
        // is turned white below.
        view.findViewById<TextView>(R.id.num1).setTextColor(getColorCompat(context, R.color.Text_1))
        view.findViewById<TextView>(R.id.num2).setTextColor(getColorCompat(context, R.color.Text_1))
        view.findViewById<TextView>(R.id.num3).setTextColor(getColorCompat(context, R.color.Text_1))
        view.findViewById<TextView>(R.id.num4).setTextColor(getColorCompat(context, R.color.Text_1))
        view.findViewById<TextView>(R.id.num5).setTextColor(getColorCompat(context, R.color.Text_1))
        view.findViewById<TextView>(R.id.num6).setTextColor(getColorCompat(context, R.color.Text_1))
        view.findViewById<TextView>(R.id.num7).setTextColor(getColorCompat(context, R.color.Text_1))

        //标记今天
        val today = Calendar.getInstance()
        // Today's column gets bg_week_action when that day is also in days, and bg_week_current
        // otherwise; for example, on a Wednesday (DAY_OF_WEEK 4) num4 is checked against days
        // value 3.
        when (today[Calendar.DAY_OF_WEEK]) {
            1 -> {
                if (data?.days?.contains(7) == true) {
                    view.findViewById<TextView>(R.id.num1).setBackgroundResource(R.drawable.bg_week_action)
                } else {
                    view.findViewById<TextView>(R.id.num1).setBackgroundResource(R.drawable.bg_week_current)
                }
                view.findViewById<TextView>(R.id.num1).setTextColor(Color.WHITE)
            }
            2 -> {
                if (data?.days?.contains(1) == true) {
                    view.findViewById<TextView>(R.id.num2).setBackgroundResource(R.drawable.bg_week_action)
                } else {
                    view.findViewById<TextView>(R.id.num2).setBackgroundResource(R.drawable.bg_week_current)
                }
                view.findViewById<TextView>(R.id.num2).setTextColor(Color.WHITE)
            }
            3 -> {
                if (data?.days?.contains(2) == true) {
                    view.findViewById<TextView>(R.id.num3).setBackgroundResource(R.drawable.bg_week_action)
                } else {
                    view.findViewById<TextView>(R.id.num3).setBackgroundResource(R.drawable.bg_week_current)
                }
                view.findViewById<TextView>(R.id.num3).setTextColor(Color.WHITE)
            }
            4 -> {
                if (data?.days?.contains(3) == true) {
                    view.findViewById<TextView>(R.id.num4).setBackgroundResource(R.drawable.bg_week_action)
                } else {
                    view.findViewById<TextView>(R.id.num4).setBackgroundResource(R.drawable.bg_week_current)
                }
                view.findViewById<TextView>(R.id.num4).setTextColor(Color.WHITE)
            }
            5 -> {
                if (data?.days?.contains(4) == true) {
                    view.findViewById<TextView>(R.id.num5).setBackgroundResource(R.drawable.bg_week_action)
                } else {
                    view.findViewById<TextView>(R.id.num5).setBackgroundResource(R.drawable.bg_week_current)
                }
                view.findViewById<TextView>(R.id.num5).setTextColor(Color.WHITE)
            }
            6 -> {
                if (data?.days?.contains(5) == true) {
                    view.findViewById<TextView>(R.id.num6).setBackgroundResource(R.drawable.bg_week_action)
                } else {
                    view.findViewById<TextView>(R.id.num6).setBackgroundResource(R.drawable.bg_week_current)
                }
                view.findViewById<TextView>(R.id.num6).setTextColor(Color.WHITE)
            }
            7 -> {
                if (data?.days?.contains(6) == true) {
                    view.findViewById<TextView>(R.id.num7).setBackgroundResource(R.drawable.bg_week_action)
                } else {
                    view.findViewById<TextView>(R.id.num7).setBackgroundResource(R.drawable.bg_week_current)
                }
                view.findViewById<TextView>(R.id.num7).setTextColor(Color.WHITE)
            }
        }

        // A null or an empty test list both show "无"; otherwise the names are joined one per line.
        val monthTests = data?.tests_month
        val str = monthTests?.let {
            if (it.isEmpty()) {
                "无"
            } else {
                joinSpecNames(it)
            }
        } ?: "无"
        // The month's tests go to info2, and the week's tests go to info1 below.
        view.findViewById<TextView>(R.id.info2).text = str

        val weekTests = data?.tests_week
        val str2 = weekTests?.let {
            if (it.isEmpty()) {
                "无"
            } else {
                joinSpecNames(it)
            }
        } ?: "无"
        view.findViewById<TextView>(R.id.info1).text = str2
    }

    /**
     * One header plus one row per article; with no data or no articles the count is 2, the header
     * plus the status row.
     */
    override fun getItemCount(): Int = if (data == null) 2 else if (data!!.articles.isEmpty()) 2 else (data!!.articles.size + 1)

    /**
     * Must agree with getItemCount: position 0 is always the header, and the other positions are
     * either articles or the single status row.
     */
    override fun getItemViewType(position: Int): Int {
        if (data == null) {
            return if (position == 0) INFO else EMPTY
        } else if (data!!.articles.isEmpty()) {
            return if (position == 0) INFO else EMPTY
        } else {
            return if (position == 0) INFO else ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the same type getItemViewType returns, so each cast matches the holder
        // onCreateViewHolder built for that type.
        when (getItemViewType(position)) {
            INFO -> bindHeader(position, holder as HeaderViewHolder)

            ITEM -> bindArticle(position, holder as ArticleViewHolder)

            EMPTY -> bindEmptyHolder(holder as EmptyViewHolder)
        }
    }

    /**
     * Each view type inflates its own layout; a type other than the three constants throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            INFO -> {
                val layout = inflater.inflate(R.layout.layout_info_header, parent, false)
                HeaderViewHolder(layout)
            }

            ITEM -> {
                val layout = inflater.inflate(R.layout.layout_infor_item, parent, false)
                ArticleViewHolder(layout)
            }

            EMPTY -> {
                val layout = inflater.inflate(R.layout.list_empty_1, parent, false)
                EmptyViewHolder(layout)
            }

            else -> throw RuntimeException("wrong type")
        }
    }

    /**
     * Holds the adapter position captured at bind time and reports position - 1; for example, the
     * row at position 3 reports article index 2.
     */
    private inner class ItemClickAction(private val position: Int) : (View) -> Unit {
        override fun invoke(it: View) {
            OnItemClick?.invoke(position - 1)
        }
    }

    inner class HeaderViewHolder(val convertView: View) : RecyclerView.ViewHolder(convertView)

    inner class ArticleViewHolder(val convertView: View) : RecyclerView.ViewHolder(convertView)

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Sets DAY_OF_WEEK on a calendar for the current time to each value from the first day of the
     * week up to the maximum, 7, which stays within the current week. It reads the day of month
     * from Date.toString, whose pattern "EEE MMM dd HH:mm:ss zzz yyyy" puts the two-digit day at
     * characters 8 and 9.
     */
    fun weekDates(): List<String> {
        val calendar = Calendar.getInstance(Locale.CHINESE)
        val week = arrayListOf<String>()
        val start = calendar.firstDayOfWeek
        val end = calendar.getMaximum(Calendar.DAY_OF_WEEK)
        for (i in start..end) {
            calendar[Calendar.DAY_OF_WEEK] = i
            val tmpString = calendar.time.toString()
            // A leading zero is dropped: "05" becomes "5", while "12" stays "12".
            val tmpString2: String = if (tmpString.subSequence(8, 9) == "0") {
                tmpString.substring(9, 10)
            } else {
                tmpString.substring(8, 10)
            }
            week.add("" + tmpString2)
        }
        return week
    }

    /**
     * Shows the status container with only the loading view visible inside it.
     */
    fun showLoadingState() {
        emptyHolder?.itemView?.apply {
            findViewById<FrameLayout>(R.id.order_bottom).visibility = View.VISIBLE
            findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            findViewById<LoadingView>(R.id.loadingView).visibility = View.VISIBLE
        }
    }

    /**
     * Hides the whole status container, including its loading and empty views.
     */
    fun hideStatus() {
        emptyHolder?.itemView?.apply {
            findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
            findViewById<FrameLayout>(R.id.order_bottom).visibility = View.GONE
        }
    }

    fun showError(it: Throwable?) {
        emptyHolder?.itemView?.apply {
            // show bottomView
            findViewById<FrameLayout>(R.id.order_bottom).visibility = View.VISIBLE
            // show emptyView
            findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
            // hide loadingView
            findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE

            findViewById<EmptyView>(R.id.emptyView).run {
                // An ApiException gets the network error view, whose retry runs onRetry; any other
                // throwable, or null, gets a plain empty message with a click action that does
                // nothing.
                if (it is ApiException) showNetworkError(RetryAction())
                else showEmptyState("没有相关信息", null, NoOpAction)
            }
        }
    }

    private inner class RetryAction : () -> Unit {
        override fun invoke() {
            onRetry?.invoke()
        }
    }

    /**
     * Joins spec names with newlines; a null name throws NullPointerException from the !!
     * operator.
     */
    fun joinSpecNames(list: List<hotSpec>): String =
        list.joinToString(separator = "\n") { it.name!! }

    companion object {
        /**
         * View type ids; only their being distinct matters to getItemViewType and
         * onCreateViewHolder.
         */
        private const val INFO = 0

        private const val ITEM = 2

        private const val EMPTY = 3

        /**
         * Falls back to the grey placeholder and logs the error message.
         */
        private fun showImageError(itemView: View, err: Throwable) {
            itemView.findViewById<RoundRectImageView>(R.id.img1).setImageResource(R.drawable.corner_gray)
            LogUtil.e(err.localizedMessage)
        }

        private fun showBitmap(view: View, bitmap: Bitmap?) {
            view.findViewById<RoundRectImageView>(R.id.img1).setImageBitmap(bitmap)
        }

        /**
         * Decodes the cached file through BitmapUtil.decodeFileScaled, passing null for its other
         * two arguments.
         */
        private fun loadCachedBitmap(cacheFile: File): Bitmap? =
            BitmapUtil.decodeFileScaled(cacheFile.path, null, null)
    }
}
