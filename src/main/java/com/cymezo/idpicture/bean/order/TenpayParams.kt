/*
 * Holds seven optional, read-only strings, such as the prepay id, nonce, timestamp and sign.
 */
package com.cymezo.idpicture.bean.order

data class TenpayParams(
    val appId: String? = null,
    val partnerId: String? = null,
    val prepayId: String? = null,
    val nonceStr: String? = null,
    val timeStamp: String? = null,
    val packageValue: String? = null,
    val sign: String? = null
)
