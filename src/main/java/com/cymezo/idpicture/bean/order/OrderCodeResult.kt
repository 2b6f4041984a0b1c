/*
 * An order id with a nullable list of code strings.
 */
package com.cymezo.idpicture.bean.order

data class OrderCodeResult(
    val orderId: Int,
    val codes: List<String>? = null
)
