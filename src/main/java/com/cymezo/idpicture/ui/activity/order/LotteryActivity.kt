/*
 * Runs a card-flip lottery for one order, with the presenter supplying rewards, rules and share
 * data. When rewards arrive, setRewards starts revealCards, which shows each reward face up and
 * then hands off to setUpFlipHelper, which turns the cards back and shuffles them with
 * playFlipAnimation. Only after that do the cards become clickable. A click goes to the presenter,
 * whose answer comes back through onCardReward, and showResult then opens the win, share or lose
 * popup. The state, rewards and shared fields carry the outcome between these steps and the popup
 * buttons.
 */
package com.cymezo.idpicture.ui.activity.order

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import callback.ShareCallbackHolder
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ShareContent
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.AnimationUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.game.FlipView
import com.cymezo.idpicture.view.game.FlipHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_lottery.*

class LotteryActivity : ActionBarActivity(), LotteryView {

    // Read from the intent in onCreate and replaced by setOrder; onBackPressed returns whichever
    // order is current.
    private lateinit var order: Order
    private var presenter: LotteryPresenter? = null
    private var rewardBitmap: Bitmap? = null
    private var rewardName: String? = null
    // Chooses the popup in showResult; set by onCardReward from the presenter, or set to SHARE
    // when the order is in its share stage.
    private var state = CardState.NONE
    // The card last revealed by onCardReward; setRewards flips it back before the cards are dealt
    // again.
    private var flipView: FlipView? = null
    // Indexed in step with the cards by revealCards, so it must hold at least one entry per card.
    private val rewards = mutableListOf<RewardItem>()
    // Passed to presenter.onCardClick; starts from LotteryStatus.isShared and becomes true after a
    // successful redeem.
    private var shared = false
    // Counted in initViews; the card at index totalCards - 1 is the one given the animation-end
    // listener.
    private var totalCards: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.lottery_title))
        order = intent.getParcelableExtra("ORDER")!!

        initViews()

        presenter = LotteryPresenter(order).also {
            it.attachView(this)
            it.start()
        }
        shared = LotteryStatus.isShared(order)
        // An order already in its share stage goes straight to the share popup and skips loading
        // rewards.
        if (LotteryStatus.hasShared(order)) {
            state = CardState.SHARE
            showResult()
        } else {
            presenter?.loadRewards()
        }
    }

    override fun onBackPressed() {
        // Returns the order to the caller even on a plain back press, so changes made through
        // setOrder reach it.
        setResult(Activity.RESULT_OK, Intent().putExtra("ORDER", order))
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the static holder so it no longer keeps a callback that captures this activity.
        ShareCallbackHolder.successCallback = null
        presenter?.detachView()
    }


    override fun setOrder(order: Order) {
        this.order = order
    }

    private fun initViews() {
        popupClose.setOnThrottledClickListener { hidePopup() }

        totalCards = 0
        // Sets every card to the same background face and counts the cards.
        forEachCard { _, view ->
            totalCards++
            view.setFront(null, R.drawable.lottery_card_background)
        }

        setCardClickListeners()
        ruleButton.setOnThrottledClickListener { presenter?.showRules() }
        weekdayPrizes.setOnThrottledClickListener { showUrl(presenter?.weekdayUrl()) }
        miniPrizes.setOnThrottledClickListener { showUrl(presenter?.miniUrl()) }
    }

    override fun getLayoutId() = R.layout.activity_lottery

    override fun loadPrizeImages(topUrl: String, weekdayUrl: String, miniUrl: String) {
        ImageLoader(disposable = disposable).load(topUrl).into(top)
        ImageLoader(disposable = disposable).load(weekdayUrl).into(weekdayPrizes)
        ImageLoader(disposable = disposable).load(miniUrl).into(miniPrizes)
    }

    // Runs the action for every FlipView child of the card group, with its index among the cards
    private fun forEachCard(action: (Int, FlipView) -> Unit) {
        (0 until group.childCount)
                .map { group.getChildAt(it) }
                .filterIsInstance<FlipView>()
                .forEachIndexed { index, view -> action(index, view) }
    }

    private fun setCardClickListeners() {
        forEachCard { _, view ->
            view.setOnThrottledClickListener {
                // Listener used before cards are dealt and after each result; revealCards replaces
                // it with the presenter click.
                if (LotteryStatus.canShare(order)) {
                    if (LotteryStatus.isShared(order)) {
                        Toasts.showStringRes(R.string.loading_prize_list)
                    } else {
                        state = CardState.SHARE
                        showResult()
                    }
                } else if (state == CardState.WIN) {
                    showResult()
                } else {
                    Toasts.showStringRes(R.string.lottery_no_more_chance)
                }
            }
        }
    }

    private fun setUpFlipHelper() {
        // Built around the centre of the card group, so group must be measured by the time this
        // runs.
        FlipHelper(group.width / 2f, group.height / 2f).apply {
            forEachCard { index, view ->
                setup(view)
                // With three cards, indexes 0 and 1 flip with no listener and index 2 carries the
                // one that starts playFlipAnimation.
                if (index < totalCards - 1) {
                    view.flip()
                } else {
                    view.flip(onAnimationEnd {
                        playFlipAnimation(this@apply)
                    })
                }
            }
        }
    }

    private fun revealCards() {
        // Cards stay disabled through the reveal, the one-second pause and the shuffle;
        // playFlipAnimation turns them back on.
        setCardsClickable(false)
        forEachCard { index, view ->
            view.setBack(rewards[index].bitmap(), R.drawable.lottery_card_front, rewards[index].name())

            // Disabling all cards at once makes a second card click do nothing until the presenter
            // answers through onCardReward or showErrorToast.
            view.setOnThrottledClickListener {
                setCardsClickable(false)
                presenter?.onCardClick(it, shared)
            }

            if (index < totalCards - 1) {
                view.flip()
            } else {
                view.flip(onAnimationEnd {
                    // Leaves the rewards face up for one second before the cards are turned and
                    // shuffled.
                    view.postDelayed({
                        setUpFlipHelper()
                    }, 1000L)
                })
            }
        }
    }

    private fun playFlipAnimation(flipHelper: FlipHelper) {
        // Runs flipAll with 150 ms and 1 as its arguments; cards become clickable only when it
        // ends.
        flipHelper
                .flipAll(150L, 1, onAnimationEnd { setCardsClickable(true) })
    }

    // Listener that runs the action once the animation has ended
    private fun onAnimationEnd(action: (() -> Unit)?): AnimatorListenerAdapter {
        return object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                action?.invoke()
            }
        }
    }

    override fun onCardReward(card: View, state: CardState, reward: RewardItem) {
        // Only FlipView cards can show a reward, so any other view is ignored.
        if (card !is FlipView) return

        this.state = state
        rewardBitmap = reward.bitmap()
        rewardName = reward.name()
        card.setBack(rewardBitmap, R.drawable.lottery_card_front, rewardName)
        // The popup opens only after the card has finished turning.
        card.flip(onAnimationEnd { showResult() })
        flipView = card
    }

    override fun showRules(rulesText: String, qualificationText: String) {
        rules.movementMethod = ScrollingMovementMethod()
        rules.text = rulesText
        rulesHint.text = qualificationText

        rulesLayout.visibility = View.VISIBLE
        rulesClose.setOnThrottledClickListener { rulesLayout.visibility = View.GONE }
        iSeeButton.setOnThrottledClickListener { rulesLayout.visibility = View.GONE }

        AnimationUtil.scaleIn(rulesGroup)
    }


    // Replaces the list rather than appending, so a second load after a redeem deals only the new
    // rewards.
    override fun setRewards(rewards: List<RewardItem>) {
        this.rewards.also {
            it.clear()
            it.addAll(rewards)
        }
        // With no revealed card the reveal starts at once; otherwise the revealed card turns back
        // first, then the reveal follows.
        if (flipView == null) {
            // post runs revealCards from the UI message queue instead of inside this call.
            group.post {
                revealCards()
            }
        } else {
            flipView?.flip(onAnimationEnd { group.post { revealCards() } })
        }
    }

    override fun shareImage(shareContent: ShareContent) {

        // Filled by onNext; stays null if the download fails.
        var bytes: ByteArray? = null

        disposable.add(Observable.fromCallable {
            FileUtil.downloadBytes(shareContent.url ?: "")
        }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showLoading(getString(R.string.loading_data), false) }
                .doOnTerminate {
                    dismissLoading()
                    // Registers the app with iwxapi before sharing to the timeline scene; missing
                    // title, link or description become empty strings.
                    iwxapi.registerApp("YOUR_WECHAT_APP_ID")
                    IntentUtil.shareWebPage(iwxapi, SendMessageToWX.Req.WXSceneTimeline, shareContent.title ?: "",
                            shareContent.link ?: "", shareContent.description ?: "", bytes)
                }
                .subscribe({ bytes = it }
                ) { LogUtil.e(it.localizedMessage) })
    }

    override fun showRewardsFetchError(error: Throwable) {
        // Retry reloads the rewards; the negative button leaves through onBackPressed, which still
        // returns the order.
        TwoButtonAlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.retry)) { presenter?.loadRewards() }
                .setNegativeButton(null) { onBackPressed() }
                .setTitle(getString(R.string.lottery_rewards_fetch_failed))
                .setMessage(error.message)
                .create()
                .show()
    }

    override fun showRulesFetchError(error: Throwable) {
        // Only a retry button, so the rules load can be requested again.
        TwoButtonAlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.retry)) { presenter?.showRules() }
                .setTitle(getString(R.string.lottery_rule_fetch_failed))
                .setMessage(error.message)
                .create()
                .show()
    }

    override fun showErrorToast(error: Throwable) {
        // Re-enables the cards that were disabled when a card was clicked, so the player can
        // choose again.
        setCardsClickable(true)
        Toasts.showShort(error.message ?: error.localizedMessage)
    }

    override fun showToastError(error: Throwable) {
        // Unlike showErrorToast, leaves the cards' clickable state as it is.
        Toasts.showShort(error.message ?: error.localizedMessage)
    }

    private fun setCardsClickable(isClickable: Boolean) {
        forEachCard { _, card -> card.isClickable = isClickable }
    }

    private fun hidePopup() {
        popupLayout.visibility = View.GONE
    }

    private fun finishActivity() {
        startMainActivity()
    }

    private fun redeemPrize() {
        // The callback is registered before redeem() is requested. It clears itself, as onDestroy
        // does, and then reloads the rewards, so the cards are dealt again.
        ShareCallbackHolder.successCallback = {
            shared = true
            ShareCallbackHolder.successCallback = null
            presenter?.onRedeemSuccess()
            presenter?.loadRewards()
            hidePopup()
        }
        presenter?.redeem()
    }

    // Win hides these views, which share and lose show again, since all three popups use the same
    // layout.
    private fun setPopupVisibility(visibility: Int) {
        popupTitle.visibility = visibility
        spaceForImage.visibility = visibility
        leftButton.visibility = visibility
        spaceForButton.visibility = visibility
    }

    private fun showLoseResult() {
        setPopupVisibility(View.VISIBLE)
        leftButton.apply {
            text = getString(R.string.lottery_close)
            setOnThrottledClickListener { hidePopup() }
        }
        rightButton.apply {
            text = getString(R.string.lottery_to_main)
            setOnThrottledClickListener { finishActivity() }
        }
        popupImage.setImageDrawable(getDrawableCompat(R.drawable.lottery_lose))
        popupTitle.text = getString(R.string.lottery_lose_title)
        popupMessage.text = getString(R.string.lottery_lose_message)
    }

    private fun showResult() {
        popupLayout.visibility = View.VISIBLE
        AnimationUtil.scaleIn(popupGroup)
        // NONE has no popup content and returns before the card listeners are reset.
        val showResult: () -> Unit = when (state) {
            CardState.WIN -> {
                { showWinResult() }
            }
            CardState.SHARE -> {
                { showShareResult() }
            }
            CardState.LOSE -> {
                { showLoseResult() }
            }

            else -> return
        }
        showResult.invoke()
        // Puts back the pre-deal listener on every card, replacing the presenter clicks set by
        // revealCards.
        setCardClickListeners()
    }

    private fun showShareResult() {
        setPopupVisibility(View.VISIBLE)
        leftButton.apply {
            text = getString(R.string.lottery_give_up)
            setOnThrottledClickListener {
                hidePopup()
            }
        }
        rightButton.apply {
            text = getString(R.string.lottery_get_more_chance)
            // Asks for more chances through redeemPrize, whose callback reloads the rewards and
            // deals the cards again.
            setOnThrottledClickListener {
                redeemPrize()
            }
        }
        popupImage.setImageDrawable(getDrawableCompat(R.drawable.lottery_share))
        popupTitle.text = getString(R.string.lottery_share_title)
        popupMessage.text = getString(R.string.lottery_share_message)
    }

    private fun showWinResult() {
        setPopupVisibility(View.GONE)
        // Uses the bitmap and name stored by onCardReward.
        popupImage.setImageBitmap(rewardBitmap)
        rightButton.apply {
            text = getString(R.string.lottery_ask_for_help)
            setOnThrottledClickListener {
                shareMiniProgram()
            }
        }
        popupMessage.text = getString(R.string.lottery_win_message, rewardName)
    }

    private fun shareMiniProgram() {

        // Reads the activity's iwxapi before building the mini-program path from the order id and
        // its LotteryStatus parameter.
        val iwxapi = this.iwxapi

        IntentUtil.shareMiniProgram(iwxapi, "YOUR_MINI_PROGRAM_ID",
                IntentUtil.miniPath(order.id(), LotteryStatus.miniParam(order)))

        // Leaves one second after the share request, returning the order through onBackPressed.
        popupMessage.postDelayed({ onBackPressed() }, 1000L)
    }

    // NONE is the starting value; showResult shows no popup content for it.
    enum class CardState {
        WIN,
        SHARE,
        LOSE,
        NONE
    }
}
