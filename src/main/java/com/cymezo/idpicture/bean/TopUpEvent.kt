/*
 * A Long amount and total, a title and an optional id.
 */
package com.cymezo.idpicture.bean

data class TopUpEvent(
    val amount: Long = 0,
    val total: Long = 0,
    val title: String = "",
    val id: Int? = null
)
