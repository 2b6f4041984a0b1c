/*
 * An entry with a type, an amount as Long and a time string.
 */
package com.cymezo.idpicture.bean

data class Log(
    val type: String = "",
    val amount: Long = 0,
    val time: String = ""
)
