/*
 * Holds a single name string, which defaults to empty.
 */
package com.cymezo.idpicture.bean

data class InvoiceHistoryBean(val name: String = "")
