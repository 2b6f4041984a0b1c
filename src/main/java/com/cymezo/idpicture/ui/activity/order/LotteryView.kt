/*
 * The screen side of LotteryPresenter. It receives the updated order, prize images, rules, dealt
 * rewards, card outcomes and share content, plus one error callback for each failing request.
 */
package com.cymezo.idpicture.ui.activity.order

import android.view.View
import com.cymezo.idpicture.bean.ShareContent
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.ui.BaseView2

interface LotteryView : BaseView2 {
    fun setOrder(order: Order)
    fun loadPrizeImages(topUrl: String, weekdayUrl: String, miniUrl: String)
    fun onCardReward(card: View, state: LotteryActivity.CardState, reward: RewardItem)
    fun showRules(rulesText: String, qualificationText: String)
    fun setRewards(rewards: List<RewardItem>)
    fun shareImage(shareContent: ShareContent)
    fun showRewardsFetchError(error: Throwable)
    fun showRulesFetchError(error: Throwable)
    fun showErrorToast(error: Throwable)
    fun showToastError(error: Throwable)
}
