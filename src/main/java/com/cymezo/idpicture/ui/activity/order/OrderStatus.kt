/*
 * Maps an order status string to a display label and colour resource, and tells which statuses
 * count as settled.
 */
package com.cymezo.idpicture.ui.activity.order

import androidx.core.util.Pair

import com.cymezo.idpicture.App
import com.cymezo.idpicture.R

object OrderStatus {
    /**
     * Statuses are matched by exact string; CANCELLED, CREATED and REFUNDED are internal, while
     * PAID, SHIPPED and COMPLETED are public.
     */
    internal const val CANCELLED = "cancelled"
    internal const val CREATED = "created"
    const val PAID = "paid"
    const val SHIPPED = "shipped"
    internal const val REFUNDED = "refunded"
    const val COMPLETED = "completed"

    /** Returns the localized label and the colour resource for an order status. */
    fun getStatusLabelAndColor(type: String): Pair<String, Int> =
        when (type) {
            // Only SHIPPED and CREATED get their own colours. Any other string, such as "Paid"
            // with a capital letter, falls to the default label in black.
            PAID -> Pair(
                App.instance.getString(R.string.order_status_paid),
                R.color.black
            )
            SHIPPED -> Pair(
                App.instance.getString(R.string.order_status_shipped),
                R.color.Primary
            )
            CREATED -> Pair(
                App.instance.getString(R.string.order_status_created),
                R.color.Accent
            )
            CANCELLED -> Pair(
                App.instance.getString(R.string.order_status_cancelled),
                R.color.black
            )
            REFUNDED -> Pair(
                App.instance.getString(R.string.order_status_refunded),
                R.color.black
            )
            COMPLETED -> Pair(
                App.instance.getString(R.string.order_status_completed),
                R.color.black
            )
            else -> Pair(
                App.instance.getString(R.string.order_status_default),
                R.color.black
            )
        }

    /**
     * True for paid, shipped and completed; created, cancelled, refunded and unknown strings give
     * false.
     */
    fun isSettled(type: String) = type == PAID || type == COMPLETED || type == SHIPPED
}
