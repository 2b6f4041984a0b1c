/*
 * Shows the emails sent for an order as rows that expand on click, reporting each toggle through
 * onItemClick. Reply details arrive separately through putEmailInfo and are kept in a cache keyed
 * by email send id. An expanded row draws its replies from that cache during binding. putEmailInfo
 * only stores data, so a row must be bound again before newly cached replies appear.
 */
package com.cymezo.idpicture.ui.activity.orderemail

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ReplyInfo
import com.cymezo.idpicture.bean.Result
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.ui.activity.webinfo.PhotoWebActivity
import com.cymezo.idpicture.util.HtmlUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.email_item.view.*

class OrderEmailAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  var onItemClick: ((Result) -> Unit)? = null
  // The setter stores a new mutable copy, but the Result objects inside are shared with the
  // caller, so toggling expanded changes them too.
  var emailList: List<Result> = mutableListOf()
    set(value) {
      field = value.toMutableList()
    }
  // Entries are replaced on a repeat put and never removed here.
  var emailInfoCache = hashMapOf<Int, ReplyInfo>()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
    ItemAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.email_item, parent, false))

  override fun getItemCount() = emailList.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    bindEmailItem(holder, position)
  }

  fun bindEmailItem(viewHolder: RecyclerView.ViewHolder, position: Int) {
    val data = emailList[position]
    viewHolder.itemView.apply {
      emailAddress.text = data.emailAddress
      date.text = data.date
      // Any status other than exactly "SUCCESS", including null, shows the failure icon.
      result.setImageResource(if (data.status == "SUCCESS") R.drawable.tip_success else R.drawable.tip_failure)
      watchStatus.visibility = if (data.read) View.GONE else View.VISIBLE
      arrow.setImageResource(if (data.expanded) R.drawable.arrow_outline_down else R.drawable.arrow_outline_right)
      // The click flips expanded and updates only the arrow at once; the reply area changes only
      // when the row is bound again. onItemClick receives the item after the flip.
      setOnThrottledClickListener {
        data.expanded = !data.expanded
        if (data.expanded) {
          arrow.setImageResource(R.drawable.arrow_outline_down)
        } else {
          arrow.setImageResource(R.drawable.arrow_outline_right)
        }
        onItemClick?.invoke(data)
      }
      // An expanded item lists the cached replies, then the sent mail's time and subject
      if (data.expanded) {
        // Recycled holders may still hold another row's views, and each bind would otherwise add
        // duplicates.
        emailInfo.removeAllViews()
        // Replies are drawn only once putEmailInfo has stored an entry for this id. Without one,
        // emailInfo stays empty.
        if (data.emailSendId in emailInfoCache.keys) {
          emailInfoCache[data.emailSendId]?.records?.forEachIndexed { index, record ->
            val itemView = LayoutInflater.from(this@OrderEmailAdapter.context).inflate(R.layout.email_info_item, null)
            val receiveTime = itemView.findViewById<TextView>(R.id.receiveTime)
            val emailReply = itemView.findViewById<TextView>(R.id.reply)
            val emailDetail = itemView.findViewById<TextView>(R.id.detail)
            receiveTime.text = record.receiveTime
            // Replies are stored as HTML and shown as plain text.
            emailReply.text = HtmlUtil.toPlainText(record.reply)
            emailDetail.setOnThrottledClickListener {
              this@OrderEmailAdapter.context.startActivity(
                Intent(this@OrderEmailAdapter.context, PhotoWebActivity::class.java)
                  .putExtra("url", record.url)
                  .putExtra("OPEN_WITH_WEB_VIEW", true)
                  .putExtra("detail", "邮件回复详情")
              )
            }
            // Only the first record hides its firstLine view; with three records, index 0 hides it
            // and indexes 1 and 2 keep it.
            if (index == 0)
              itemView.findViewById<View>(R.id.firstLine).visibility = View.INVISIBLE
            emailInfo.addView(itemView)
          }

          // The send-time and subject footer is added even when records is null or empty.
          val itemView = LayoutInflater.from(this@OrderEmailAdapter.context).inflate(R.layout.email_add_item, null)
          val sendTime = itemView.findViewById<TextView>(R.id.sendTime)
          val subject = itemView.findViewById<TextView>(R.id.subject)
          sendTime.text = emailInfoCache[data.emailSendId]?.sendTime
          subject.text = emailInfoCache[data.emailSendId]?.subject
          emailInfo.addView(itemView)
        }
      } else {
        emailInfo.removeAllViews()
      }
    }
  }

  // Stores the data without redrawing.
  fun putEmailInfo(emailSendId: Int, replyInfo: ReplyInfo) {
    emailInfoCache[emailSendId] = replyInfo
  }
}
