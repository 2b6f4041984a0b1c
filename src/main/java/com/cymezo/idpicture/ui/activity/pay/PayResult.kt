package com.cymezo.idpicture.ui.activity.pay

/**
 * What a payment came to; only Success follows the backend's check of the order.
 */
enum class PayResult {
    Success, Failed, Cancel
}

typealias PayListener = (PayResult) -> Unit
