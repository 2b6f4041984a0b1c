/*
 * Wraps one invoice, which defaults to an InvoiceResultBean built from its own defaults.
 */
package com.cymezo.idpicture.bean

data class InvoiceDetailRespon(val invoice: InvoiceResultBean = InvoiceResultBean())
