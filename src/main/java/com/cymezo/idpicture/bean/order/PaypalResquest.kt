/*
 * Pairs an order id with a PayPal payment id; environment defaults to null.
 */
package com.cymezo.idpicture.bean.order

class PaypalResquest(
        val order_id: Int,
        val paymentId: String,
        val environment:Int?=null
)
