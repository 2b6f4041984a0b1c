/*
 * One screen with two modes: a request form backed by createPresenter, and an issued view filled
 * by show. Both presenters are attached in onCreate and detached in onDestroy. A successful
 * request saves the title to the history store and then switches to the issued view. Opening with
 * an "invoice" extra switches at once, and mailing and export read the invoice that show stored.
 */
package com.cymezo.idpicture.ui.activity.invoice

import android.os.Bundle
import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.InvoiceDetailRespon
import com.cymezo.idpicture.bean.InvoiceEmail
import com.cymezo.idpicture.bean.InvoiceHistoryBean
import com.cymezo.idpicture.bean.InvoiceRequest
import com.cymezo.idpicture.bean.InvoiceResultBean
import com.cymezo.idpicture.bean.order_infos
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.SaveSuccessDialog
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.InvoiceDetailItem
import kotlinx.android.synthetic.main.activity_invoice_detail.*

/**
 * One invoice: asked for here for the orders handed over as "orders" (title, last used first, and tax
 * number), or shown as issued when handed over as "invoice"; an issued one is mailed or saved as a PDF.
 */
class InvoiceDetailActivity : ActionBarActivity(), InvoiceDetailView, InvoiceExportView {

    private val createPresenter = InvoiceCreatePresenter()
    private val presenter = InvoicePresenter()
    // Created on first use; it prefills the title and is saved after each issued invoice.
    private val history by lazy { InvoiceHistoryStore(gson) }
    // Set only by show, and null while the form is up.
    private var invoice: InvoiceResultBean? = null

    override fun getLayoutId(): Int = R.layout.activity_invoice_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.invoice_detail))
        createPresenter.attachView(this)
        presenter.attachView(this)
        // A missing "orders" extra gives an empty list, so the total shows zero orders.
        val orders = intent.getParcelableExtra<order_infos>("orders")?.orderlist.orEmpty()
        // Example: orders of 1000 and 550 sum to 1550 before formatCentsToYuan formats the total.
        ordersTotal.text = getString(R.string.invoice_orders_total, orders.size, FormatUtil.formatCentsToYuan(orders.sumOf { it.amount }.toLong(), false))
        // Prefilled with the first stored title.
        invoiceTitle.setText(history.getHistory().firstOrNull()?.name)
        // An issued invoice switches away from the form straight away.
        intent.getStringExtra("invoice")?.let { show(gson.fromJson(it, InvoiceResultBean::class.java)) }
        create.setOnThrottledClickListener {
            // Orders without an id are dropped from the request.
            createPresenter.createInvoice(InvoiceRequest(invoiceTitle.text.toString().trim(), taxNumber.text.toString().trim(), orders.mapNotNull { it.id }))
        }
        send.setOnThrottledClickListener {
            presenter.sendInvoiceEmail(InvoiceEmail(email.text.toString().trim(), listOf(invoice!!.id))) {
                Toasts.showShort(getString(R.string.invoice_sent))
            }
        }
        export.setOnThrottledClickListener { presenter.exportPdf(invoice!!.url.orEmpty(), invoice!!.name) }
    }

    override fun onDestroy() {
        super.onDestroy()
        createPresenter.detachView()
        presenter.detachView()
    }

    override fun showInvoiceDetail(body: InvoiceDetailRespon) {
        // The title is stored and saved before the view switches.
        history.add(InvoiceHistoryBean(body.invoice.title))
        history.saveHistory()
        show(body.invoice)
    }

    private fun show(issuedInvoice: InvoiceResultBean) {
        invoice = issuedInvoice
        form.visibility = View.GONE
        issued.visibility = View.VISIBLE
        // Cleared first so repeated calls don't stack rows.
        details.removeAllViews()
        // Label resource paired with value, and the rows are added in this order.
        listOf(
            R.string.invoice_number to issuedInvoice.name,
            R.string.invoice_head to issuedInvoice.title,
            R.string.invoice_tax_number to issuedInvoice.tax_number,
            R.string.invoice_amount to getString(R.string.order_yuan, FormatUtil.formatCentsToYuan(issuedInvoice.amount.toLong(), false)),
            R.string.invoice_date to issuedInvoice.date
        ).forEach { (label, info) ->
            details.addView(InvoiceDetailItem(this).apply { setTitleAndInfo(getString(label), info) })
        }
    }

    override fun showPdfPath(dir: String) {
        SaveSuccessDialog(this, getString(R.string.invoice_title)).apply { show() }.showInvoiceSaved(dir)
    }

    override fun showError(throwable: Throwable) = Toasts.showError(throwable)
}
