package com.cymezo.idpicture.util

/**
 * Reads the resultStatus the payment SDK answers: 9000 paid, 6001 cancelled by the user.
 */
class AliPayResult(private val resultStatus: String) {

    fun isSuccess(): Boolean = resultStatus == "9000"

    fun isCanceled(): Boolean = resultStatus == "6001"
}
