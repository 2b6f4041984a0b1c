/*
 * Request body: the invoice title, the tax number and the ids of the orders.
 */
package com.cymezo.idpicture.bean

data class InvoiceRequest(val title: String, val tax_number: String, val order_ids: List<Int>)
