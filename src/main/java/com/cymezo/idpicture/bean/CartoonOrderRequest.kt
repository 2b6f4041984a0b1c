/*
 * Request body: the cut image plus an optional style code.
 */
package com.cymezo.idpicture.bean

data class CartoonOrderRequest(
    val cutImage: String,
    val styleCode: String?
)
