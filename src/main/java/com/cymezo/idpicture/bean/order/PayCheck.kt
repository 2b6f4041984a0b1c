/*
 * A required type plus an optional result string.
 */
package com.cymezo.idpicture.bean.order

data class PayCheck(
    val type: String,
    val result: String? = null
)
