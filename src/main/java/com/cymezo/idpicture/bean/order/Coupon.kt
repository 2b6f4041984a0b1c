/*
 * Describes a coupon and works out how much it takes off a price.
 */
package com.cymezo.idpicture.bean.order

class Coupon(
        val code: String,
        val type: String,
        val value: Int,
        val used: Boolean,
        val available: Boolean,
        val availableFrom: String?,
        val availableUntil: String?,
        val pageUrl: String?
) {
    companion object {
        fun getDiscountPrice(coupon: Coupon, price: Int):Int {
            // "free" gives value times price (value 1 on price 500 gives 500), "voucher" gives
            // value itself, and any other type gives 0.
            return when (coupon.type) {
                "free" -> coupon.value * price
                "voucher" -> coupon.value
                else -> 0
            }
        }
    }
}
