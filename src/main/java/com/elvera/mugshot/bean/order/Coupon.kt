/*
 * Models a discount coupon, with companion helpers that pick a toast explaining why the coupon
 * cannot be applied and compute its discount from its type.
 */
package com.elvera.mugshot.bean.order

import android.content.Context
import com.elvera.mugshot.R
import com.elvera.mugshot.common.DensityUtils
import com.elvera.mugshot.common.PriceFormatter
import com.elvera.mugshot.common.ToastUtils
import java.text.ParseException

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
        fun showErrorHint(coupon: Coupon, isUsed: Boolean, context: Context) {

            // The isUsed argument, not coupon.used, decides this branch, and the date checks run
            // only when it is false.
            if (isUsed) {
                ToastUtils.show(context.getString(R.string.discount_code_tips_2))
            } else {

                try {
                    // At most one toast is shown; if neither date test matches, or isBeforeToday
                    // throws ParseException, nothing is shown.
                    if (null != coupon.availableFrom && PriceFormatter.isBeforeToday(coupon.availableFrom)) {
                        ToastUtils.show(context.getString(R.string.discount_code_tips_3))
                    } else if (null != coupon.availableUntil && !PriceFormatter.isBeforeToday(coupon.availableUntil)) {
                        ToastUtils.show(context.getString(R.string.discount_code_tips_4))
                    }
                } catch (e: ParseException) {
                    DensityUtils.printStackTrace()
                }

            }
        }

        /**
         * For "free" the discount scales with price, e.g. value 1 and price 500 give 500;
         * "voucher" ignores price; any other type gives 0.
         */
        fun getDiscountPrice(coupon: Coupon, price: Int):Int {
            return when (coupon.type) {
                "free" -> coupon.value * price
                "voucher" -> coupon.value
                else -> 0
            }
        }
    }
}
