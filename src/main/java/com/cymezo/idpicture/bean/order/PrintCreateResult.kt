/*
 * An order id with optional normal and cloth images, each holding a key and a URL.
 */
package com.cymezo.idpicture.bean.order

data class PrintCreateResult(
    val orderId: Int = 0,
    val normal: Image? = null,
    val cloth: Image? = null
) {
    data class Image(
        val key: String? = null,
        val url: String? = null
    )
}
