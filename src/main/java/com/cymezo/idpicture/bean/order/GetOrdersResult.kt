/*
 * Holds one list of orders together with its Pages paging details.
 */
package com.cymezo.idpicture.bean.order

import com.cymezo.idpicture.bean.Pages

class GetOrdersResult(
        val orders: ArrayList<Order>,
        val pages: Pages
)
