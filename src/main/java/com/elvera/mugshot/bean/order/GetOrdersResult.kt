package com.elvera.mugshot.bean.order

import com.elvera.mugshot.bean.Pages

/**
 * One page of orders together with its paging info in pages.
 */
class GetOrdersResult(
        val orders: ArrayList<Order>,
        val pages: Pages
)
