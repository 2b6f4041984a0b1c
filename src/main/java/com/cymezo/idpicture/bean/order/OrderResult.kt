/*
 * Wraps an order; value() returns its orderId.
 */
package com.cymezo.idpicture.bean.order

class OrderResult(val order: Order) {
    fun value(): Int = order.orderId
}
