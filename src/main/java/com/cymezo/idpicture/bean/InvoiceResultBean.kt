package com.cymezo.idpicture.bean

/** An issued invoice; [name] is its number, [url] its PDF file, [amount] in cents. */
data class InvoiceResultBean(
    val url: String? = null,
    val name: String = "",
    val id: Int = 0,
    val title: String = "",
    val tax_number: String = "",
    val amount: Int = 0,
    val date: String = ""
)
