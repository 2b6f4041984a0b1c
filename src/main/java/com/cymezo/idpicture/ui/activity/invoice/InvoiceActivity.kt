/*
 * Builds two lists of views by hand from presenter loads. Pending orders become checkboxes whose
 * ticks fill picked, and issued invoices become rows that open the detail screen. Both loads run
 * on every resume, so both lists are rebuilt and picked is emptied each time the screen comes
 * back. Save and mail act on whatever the last invoice load returned.
 */
package com.cymezo.idpicture.ui.activity.invoice

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.InvoiceBean
import com.cymezo.idpicture.bean.InvoiceEmail
import com.cymezo.idpicture.bean.InvoiceOrderList
import com.cymezo.idpicture.bean.InvoiceRespon
import com.cymezo.idpicture.bean.InvoiceResultBean
import com.cymezo.idpicture.bean.order_infos
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.SaveSuccessDialog
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.InvoiceDetailItem
import kotlinx.android.synthetic.main.activity_invoice.*

/**
 * The user's invoices: the paid orders still waiting for one (the ticked ones are asked for together
 * on the detail screen) and the issued ones (each opens its detail), all of which can be saved as
 * files or mailed at once.
 */
class InvoiceActivity : ActionBarActivity(), InvoiceView {

    private val presenter = InvoiceListPresenter()
    // Orders ticked since the last order-list load.
    private val picked = ArrayList<InvoiceBean>()
    // Empty until the first invoice load answers, so save and mail before then carry no invoices.
    private var issued = emptyList<InvoiceResultBean>()

    override fun getLayoutId(): Int = R.layout.activity_invoice

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.invoice_title))
        presenter.attachView(this)
        request.setOnThrottledClickListener {
            if (picked.isEmpty()) {
                Toasts.showShort(getString(R.string.invoice_pick_orders))
            } else {
                // Copied into a new list, so later ticks don't change the orders already handed
                // over.
                startIntent(Intent(this, InvoiceDetailActivity::class.java).putExtra("orders", order_infos(picked.toMutableList())))
            }
        }
        saveAll.setOnThrottledClickListener { presenter.saveInvoices(issued) }
        sendAll.setOnThrottledClickListener {
            // The address is trimmed, and the ids of every issued invoice go in one request.
            presenter.sendInvoiceEmail(InvoiceEmail(email.text.toString().trim(), issued.map { it.id })) {
                Toasts.showShort(getString(R.string.invoice_sent))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each resume, so coming back from the detail screen shows an invoice just
        // created there.
        presenter.loadPendingInvoices()
        presenter.loadInvoiceList()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showInvoiceOrderList(it: InvoiceOrderList) {
        // Cleared along with the old checkboxes that fed it.
        picked.clear()
        waitingOrders.removeAllViews()
        for (order in it) {
            waitingOrders.addView(CheckBox(this).apply {
                text = getString(R.string.invoice_order, order.order_no, FormatUtil.formatCentsToYuan(order.amount.toLong(), false))
                // Unticking removes the order by equality.
                setOnCheckedChangeListener { _, checked -> if (checked) picked.add(order) else picked.remove(order) }
            })
        }
    }

    override fun showInvoiceRespon(it: InvoiceRespon) {
        // Kept whole for save and mail, which use every issued invoice rather than a selection.
        issued = it.invoices
        invoices.removeAllViews()
        for (invoice in issued) {
            invoices.addView(InvoiceDetailItem(this).apply {
                setTitleAndInfo(invoice.title, getString(R.string.order_yuan, FormatUtil.formatCentsToYuan(invoice.amount.toLong(), false)))
                setOnThrottledClickListener {
                    // Sent as JSON under "invoice", which the detail screen parses back into
                    // InvoiceResultBean.
                    startIntent(Intent(this@InvoiceActivity, InvoiceDetailActivity::class.java).putExtra("invoice", gson.toJson(invoice)))
                }
            })
        }
    }

    override fun showSavedFile(invoicePath: String) {
        SaveSuccessDialog(this, getString(R.string.invoice_title)).apply { show() }.showInvoiceSaved(invoicePath)
    }

    override fun showRequestFailure(t: Throwable) = Toasts.showError(t)

    override fun showOrderListError(it: Throwable) = Toasts.showError(it)

    override fun showSaveFailure(t: Throwable) = Toasts.showError(t)
}
