/*
 * Drives the lottery screen of one order through LotteryView. Each method returns at once when no
 * view is attached, sends its request through the view's networkService, and hands the result or
 * the error back to the view. Success callbacks read this.view again, because the view may detach
 * while a request runs. start must succeed before weekdayUrl and miniUrl return anything other
 * than null. onCardClick and onRedeemSuccess replace order with the copy the server returns, so
 * later draws see its current state.
 */
package com.cymezo.idpicture.ui.activity.order

import android.view.View
import com.cymezo.idpicture.bean.ShareContent
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.RewardUrls
import com.cymezo.idpicture.bean.order.ShareState
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The lottery of one order: prize images, rules, the prizes dealt onto the cards, a draw, and the
 * share that earns one more draw.
 */
class LotteryPresenter(private var order: Order) : BasePresenter2<LotteryView>() {
    /**
     * Null until the request made in start succeeds.
     */
    private var urls: RewardUrls? = null

    fun start() {
        val view = view ?: return
        disposables.add(
            view.networkService.getPrizeImages()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    urls = it
                    // Hands over the three image URLs; the full response stays in urls for the
                    // getters below.
                    this.view?.loadPrizeImages(it.top, it.weekday, it.mini)
                }, { this.view?.showToastError(it) })
        )
    }

    fun weekdayUrl(): String? = urls?.weekdayUrl

    fun miniUrl(): String? = urls?.miniUrl

    fun showRules() {
        val view = view ?: return
        disposables.add(
            view.networkService.getRules()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    // A missing "rules" or "qualification" field is shown as an empty string.
                    this.view?.showRules(it.get("rules")?.asString ?: "", it.get("qualification")?.asString ?: "")
                }, { this.view?.showRulesFetchError(it) })
        )
    }

    /** Downloads the prizes of the order's campaign, one per card (nine cards). */
    fun loadRewards() {
        // With no campaign, the rewards are requested for campaign id 0.
        val view = view ?: return
        disposables.add(
            view.networkService.getRewards(order.campaign?.id ?: 0, 9)
                .map(ResponseBodyMapper())
                .observeOn(Schedulers.io())
                .map { body ->
                    body.getAsJsonArray("prizes").map {
                        // The switch to the io scheduler above makes these bitmap downloads run
                        // off the main thread. The result is moved back to the main thread before
                        // reaching the view.
                        val prize = it.asJsonObject
                        // A prize without an "image" gets a null bitmap; a missing "name" becomes
                        // null.
                        RewardItem(prize.get("name")?.asString, prize.get("image")?.asString?.let { url -> ImageLoader.loadBitmap(url) })
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ this.view?.setRewards(it) }, { this.view?.showRewardsFetchError(it) })
        )
    }

    /** Draws on the server; the returned order tells whether the drawn prize was won. */
    fun onCardClick(card: View, shared: Boolean) {
        // Posts a "draw" state for the order and downloads the returned campaign's prize image on
        // the io scheduler.
        val view = view ?: return
        disposables.add(
            view.networkService.postShareState(order.orderId, ShareState("draw"))
                .map(ResponseBodyMapper())
                .observeOn(Schedulers.io())
                .map { it.order to it.order.campaign?.prizeImage?.let { url -> ImageLoader.loadBitmap(url) } }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ (newOrder, bitmap) ->
                    order = newOrder
                    this.view?.setOrder(newOrder)
                    val won = LotteryStatus.hasWon(newOrder)
                    // Example: a shareable campaign that is not yet shared and not won gives
                    // SHARE; the same campaign after sharing gives LOSE.
                    val state = when {
                        won -> LotteryActivity.CardState.WIN
                        LotteryStatus.canShare(newOrder) && !LotteryStatus.isShared(newOrder) -> LotteryActivity.CardState.SHARE
                        else -> LotteryActivity.CardState.LOSE
                    }
                    // The reward is built from the returned campaign's prize name and the
                    // downloaded image, or null when there is none.
                    this.view?.onCardReward(card, state, RewardItem(newOrder.campaign?.prizeName, bitmap))
                }, { this.view?.showErrorToast(it) })
        )
    }

    /** Fetches what is shared for one more draw and hands it to the view to share. */
    fun redeem() {
        val view = view ?: return
        disposables.add(
            view.networkService.getShareContent()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    // The response body is converted into ShareContent with the view's Gson.
                    this.view?.shareImage(view.gson.fromJson(it, ShareContent::class.java))
                }, { this.view?.showToastError(it) })
        )
    }

    /** The share went out: the server records it on the order. */
    fun onRedeemSuccess() {
        val view = view ?: return
        disposables.add(
            view.networkService.postShareState(order.orderId, ShareState("share"))
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    // Storing the server's order lets the next draw see that the share was
                    // recorded.
                    order = it.order
                    this.view?.setOrder(it.order)
                }, { this.view?.showToastError(it) })
        )
    }
}
