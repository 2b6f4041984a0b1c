/*
 * Lists an order's sent e-mails through OrderEmailPresenter and OrderEmailAdapter. initData wires
 * the list, attaches emailView, then requests the list. The presenter answers through emailView's
 * callbacks, which fill the adapter and redraw it. Tapping an item both marks it read and fetches
 * its reply, and the adapter caches replies by emailSendId.
 */
package com.cymezo.idpicture.ui.activity.orderemail

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.EmailList
import com.cymezo.idpicture.bean.ReplyInfo
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.BaseView2
import com.cymezo.idpicture.util.Toasts

/**
 * The emails sent for one order ("order_id") and the replies to them; opening one marks it read.
 */
class EmailRecordActivity : ActionBarActivity() {

    private val presenter = OrderEmailPresenter()
    private lateinit var adapter: OrderEmailAdapter

    override fun getLayoutId(): Int = R.layout.activity_email_record

    override fun initData() {
        setTitleText(getString(R.string.email_record))
        adapter = OrderEmailAdapter(this)
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Both requests go out together; onReadSuccess is empty, so the list redraws when the
        // reply arrives, not when the read mark succeeds.
        adapter.onItemClick = { item ->
            presenter.markEmailRead(item.emailSendId)
            presenter.loadEmailInfo(item.emailSendId)
        }
        presenter.attachView(emailView)
        // Without an "order_id" extra the list is requested for order 0.
        presenter.loadEmailList(intent.getIntExtra("order_id", 0))
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * BaseView2 is delegated to the activity itself, so only the e-mail callbacks are written out
     * here.
     */
    private val emailView = object : OrderEmailView, BaseView2 by this@EmailRecordActivity {

        override fun onReadSuccess(emailSendId: Int) {}

        override fun onEmailListLoaded(emailListEntity: EmailList) {
            adapter.emailList = emailListEntity.results
            adapter.notifyDataSetChanged()
        }

        override fun onEmailInfoLoaded(emailSendId: Int, replyInfo: ReplyInfo) {
            // A second reply for the same emailSendId overwrites the cached one.
            adapter.emailInfoCache[emailSendId] = replyInfo
            adapter.notifyDataSetChanged()
        }

        override fun onReadError(t: Throwable) = Toasts.showError(t)
        override fun onEmailListError(t: Throwable) = Toasts.showError(t)
        override fun onEmailInfoError(t: Throwable) = Toasts.showError(t)
    }
}
