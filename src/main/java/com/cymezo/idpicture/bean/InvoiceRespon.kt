/*
 * Wraps a list of InvoiceResultBean entries, empty by default.
 */
package com.cymezo.idpicture.bean

data class InvoiceRespon(val invoices: List<InvoiceResultBean> = emptyList())
