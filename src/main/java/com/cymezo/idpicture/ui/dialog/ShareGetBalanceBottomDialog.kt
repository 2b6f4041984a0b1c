/*
 * Shows a bottom popup with the date of this week's Saturday, an activity description with part of
 * it coloured, and buttons to cancel or share. The caller sets actionWechat and actionCircle
 * before showing it. Each share button logs an event, runs its action if one is set, then
 * dismisses the popup.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.view.maskEdit.Action
import com.lxj.xpopup.core.BottomPopupView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ShareGetBalanceBottomDialog(val activity: Context, val text: String) : BottomPopupView(activity) {

    /**
     * Callbacks set by the caller; when null, the button only logs and dismisses.
     */
    var actionWechat: Action? = null
    var actionCircle: Action? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_share_balance
    }

    /** 计算从 2023-02-25 起到本周六为第几期（每周一期，最小为 1） */
    private fun getSundayNum(): Int {
        val calendar = Calendar.getInstance(Locale.CHINESE)
        // DAY_OF_WEEK 7 equals Calendar.SATURDAY, so the date moves to Saturday of the current
        // calendar week and keeps the current time of day.
        calendar[Calendar.DAY_OF_WEEK] = 7
        // 604800000 ms is one week, and the division truncates: a Saturday two weeks and some
        // hours after the start date gives 2 + 1 = 3.
        val weeknumber = (calendar.getTime().time - SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse("2023-02-25").time) / (604800000) + 1
        // Results below 1 are raised to 1.
        return if (weeknumber <= 0) return 1 else {
            weeknumber.toInt()
        }
    }

    /** 获取本周六的日期（yyyy-MM-dd） */
    private fun getSundayToDate(): String {
        val calendar = Calendar.getInstance(Locale.CHINESE)
        calendar[Calendar.DAY_OF_WEEK] = 7
        val time: Date = calendar.getTime()
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time)
    }

    /** 判断今天是否为周六 */
    private fun isSunday(): Boolean {
        val calendar = Calendar.getInstance(Locale.CHINESE)
        calendar.add(Calendar.DAY_OF_MONTH, 0)
        return calendar[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY
    }

    override fun onCreate() {
        super.onCreate()
        val txtTime = findViewById<TextView>(R.id.txtTime)
        txtTime.text = if (isSunday()) getSundayToDate() else getSundayToDate()

        findViewById<TextView>(R.id.timed).visibility = View.GONE

        // Shows the number of the previous issue, one less than this week's.
        findViewById<TextView>(R.id.timed).text = "第${getSundayNum()-1}期 : 已结束"
        val s = "\t\t\t活动说明：$text"
        // The highlight ends just after the first "。", or at the end of the string if there is
        // none.
        val lastI = if (s.indexOf("。") < 0){
            s.length
        }else{
            s.indexOf("。")+1
        }
        // The prefix holds "：" at index 7, so firstI is 8 and the highlight starts at text; for
        // text "Hi。Bye", only "Hi。" is coloured.
        val firstI = if (s.indexOf("：")+1>s.length){
            0
        }else{
            s.indexOf("：")+1
        }
        findViewById<TextView>(R.id.t2).text = buildColorSpan(activity, s, "", "#FF6447", firstI, lastI)


        setOnThrottledClickListener(findViewById(R.id.txt_cancel)) {
            trackEventWithDetail("周六分享免费领拍照金弹窗", "取消")
            dismiss()
        }
        setOnThrottledClickListener(findViewById(R.id.reCircle)) {
            trackEventWithDetail("周六分享免费领拍照金弹窗", "朋友圈")
            actionCircle?.invoke()
            dismiss()
        }
        setOnThrottledClickListener(findViewById(R.id.reWechat)) {
            trackEventWithDetail("周六分享免费领拍照金弹窗", "群聊")
            actionWechat?.invoke()
            dismiss()
        }
    }


    /**
     * Applies one colour span over [start, end); setSpan throws if the range falls outside the
     * text, and Color.parseColor throws on an unknown colour string.
     */
    fun buildColorSpan(
        context: Context,
        text: String,
        target: String,
        color: String,
        start: Int,
        end: Int
    ): SpannableStringBuilder {
        val string = SpannableStringBuilder(text)
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor(color))
        string.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return string
    }
}
