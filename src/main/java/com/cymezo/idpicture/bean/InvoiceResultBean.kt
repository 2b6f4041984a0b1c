package com.cymezo.idpicture.bean

data class InvoiceResultBean(
    val url: String? = null,
    val name: String = ""
)
