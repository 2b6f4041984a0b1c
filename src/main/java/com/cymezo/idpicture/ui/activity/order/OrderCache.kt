package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.bean.order.Order

/**
 * The last full order list and draft list, kept while the app runs so a tab can show them at once;
 * saving null empties a cache so the next load goes to the network.
 */
object OrderCache {
    private var orders: List<Order>? = null
    private var drafts: List<Order>? = null

    fun save(orders: List<Order>?) {
        this.orders = orders?.toList()
    }

    fun load(): List<Order>? = orders

    fun setDrafts(drafts: List<Order>?) {
        this.drafts = drafts?.toList()
    }

    fun getDrafts(): List<Order>? = drafts
}
