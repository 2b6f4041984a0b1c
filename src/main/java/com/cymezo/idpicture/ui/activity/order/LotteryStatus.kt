package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.bean.order.Order

/** Reads an order's lottery state. */
object LotteryStatus {
    /** Sharing the campaign earns one more draw. */
    fun canShare(order: Order): Boolean = order.campaign?.shareable == true

    fun isShared(order: Order): Boolean = order.campaign?.shared == true

    /** The draws are spent, so only the share popup is left. */
    fun hasShared(order: Order): Boolean = (order.campaign?.chances ?: 0) <= 0 && canShare(order) && !isShared(order)

    fun canLottery(order: Order): Boolean = order.campaign != null && ((order.campaign.chances ?: 0) > 0 || hasShared(order))

    fun hasWon(order: Order): Boolean = order.campaign?.won == true

    fun miniParam(order: Order): String? = order.campaign?.miniParam

    fun lotteryTitle(order: Order): String = order.campaign?.prizeImage ?: ""

    fun lotteryReward(order: Order): String? = order.campaign?.prizeName
}
