/*
 * Request body: an email address and a list of invoice ids.
 */
package com.cymezo.idpicture.bean

data class InvoiceEmail(val email: String, val invoice_ids: List<Int>)
