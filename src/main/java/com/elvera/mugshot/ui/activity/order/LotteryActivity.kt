/*
 * Runs a card-draw lottery screen for an order. It deals face-down cards, reveals the prizes
 * fetched by LotteryPresenter, shuffles them and lets the user pick one. The activity is the
 * presenter's view: it asks for images, rewards, rules and draws, and the presenter answers
 * through the onGet callbacks. Card animations are chained through animation-end listeners, so the
 * reveal, a one-second pause, the flip back and the shuffle run in order, and the cards become
 * clickable only after the shuffle. The draw result sets state, which picks the win, lose or share
 * popup, and every back exit returns the current order as the result.
 */
package com.elvera.mugshot.ui.activity.order

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvera.mugshot.R
import com.elvera.mugshot.base.ActionBarActivity
import com.elvera.mugshot.bean.ShareContent
import com.elvera.mugshot.bean.order.Order
import com.elvera.mugshot.callback.CallbackRegistry
import com.elvera.mugshot.common.ColorUtils
import com.elvera.mugshot.common.ImageDownloader
import com.elvera.mugshot.common.Logger
import com.elvera.mugshot.common.PathUtils
import com.elvera.mugshot.common.PreferenceUtil
import com.elvera.mugshot.common.ToastUtils
import com.elvera.mugshot.common.ViewUtils
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.ui.dialog.MessageDialog
import com.elvera.mugshot.view.game.FlipView
import com.elvera.mugshot.view.game.ShuffleHelper
import io.reactivex.Observable

/**
 * Acts as the view for LotteryPresenter. It is attached in onCreate before any request and
 * detached in onDestroy.
 */
class LotteryActivity : ActionBarActivity(), LotteryMvpView {
    /**
     * Holds one reward per card, matched by the card's index among the FlipView children of the
     * group. onGetRewards fills it and revealCards reads it.
     */
    private val rewards = mutableListOf<Reward>()
    /**
     * Image and name of the last won reward, kept so the win popup can show them after the flip
     * animation ends.
     */
    private var rewardBitmap: Bitmap? = null
    private var rewardName: String? = null
    /**
     * Set only near the end of onCreate, so listeners reach it through safe calls.
     */
    private var presenter: LotteryPresenter? = null
    /**
     * The card drawn last. While it is set, onGetRewards flips it first and deals the new round
     * after that.
     */
    private var flipView: FlipView? = null
    /**
     * Whether the order has been shared. It is passed to drawReward with each pick and set to true
     * by the share callback.
     */
    private var shared: Boolean = false
    private lateinit var order: Order
    /**
     * Number of FlipView cards, counted in initViews. The card at index totalCards - 1 is the one
     * whose flip end starts the next step, for example index 5 with 6 cards.
     */
    private var totalCards = 0
    /**
     * Chooses the popup content in showPopup and the card-click behaviour. It stays NONE until a
     * draw result or a finished lottery sets it.
     */
    private var state = State.NONE

    override fun getContentViewId(): Int = R.layout.activity_lottery

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarTitle(getString(R.string.lottery_title))
        // The launching intent must carry the order as a parcelable under ORDER, or the non-null
        // assertion throws.
        order = intent.getParcelableExtra("ORDER")!!
        initViews()

        val p = LotteryPresenter(order)
        p.attachView(this)
        p.loadImages()
        presenter = p

        // Read before the branch, so card clicks and drawReward know whether the order was already
        // shared.
        shared = OrderStatus.isShared(order)
        // When the lottery is already over, no cards are dealt and the share popup is shown
        // straight away instead of loading rewards.
        if (OrderStatus.isLotteryOver(order)) {
            state = State.SHARE
            showPopup()
        } else {
                presenter?.loadRewards()
        }
    }

    /**
     * Wires the static listeners and the face-down cards. It runs before the presenter exists, so
     * each click uses a safe call on presenter.
     */
    private fun initViews() {
        findViewById<ImageView>(R.id.popupClose).setOnClickListener {
            hidePopup()
        }
        totalCards = 0
        // Counts the cards and resets each one to the plain background face with no prize.
        doWithCards { _, flipView -> totalCards++; flipView.setFrontPrize(null, R.drawable.lottery_card_background) }
        // These first click handlers only answer with a toast or a popup. revealCards sets the
        // draw handlers later.
        bindCardClicks()

        findViewById<View>(R.id.ruleButton).setOnClickListener { presenter?.loadRules() }

        findViewById<ImageView>(R.id.weekdayPrizes).setOnClickListener { openUrl(presenter?.weekdayUrl()) }

        findViewById<ImageView>(R.id.miniPrizes).setOnClickListener { openUrl(presenter?.miniUrl()) }
    }

    /**
     * Locks all cards during animations and draws, and unlocks them after the shuffle or a failed
     * draw.
     */
    private fun setCardsClickable(clickable: Boolean) {
        doWithCards { _, card -> card.isClickable = clickable }
    }

    /**
     * Indexes count only FlipView children, so other views in the group do not shift a card's
     * index, which must line up with rewards and totalCards.
     */
    private fun doWithCards(callback: (Int, FlipView) -> Unit) {
        val group = findViewById<ConstraintLayout>(R.id.group)
        (0 until group.childCount)
                .map { group.getChildAt(it) }
                .filterIsInstance<FlipView>()
                .forEachIndexed { index, flipView -> callback.invoke(index, flipView) }
    }

    /**
     * Shows the overlay and fills it for the current state. With NONE the overlay is shown but
     * left unfilled, and card clicks are not rebound.
     */
    private fun showPopup() {
        findViewById<ConstraintLayout>(R.id.popupLayout).visibility = View.VISIBLE
        ViewUtils.refresh(findViewById<ConstraintLayout>(R.id.popupGroup))
        when (state) {
            LotteryActivity.State.WIN -> showWinPopup()
            LotteryActivity.State.SHARE -> showSharePopup()
            LotteryActivity.State.LOSE -> showLosePopup()
            else -> return
        }
        // Replaces the draw listeners set in revealCards, so after a popup a card tap no longer
        // starts a draw.
        bindCardClicks()
    }

    private fun bindCardClicks() {
        doWithCards { _, flipView ->
            flipView.setOnClickListener {
                when {
                    // A drawn order that is not yet shared offers the share popup for another
                    // chance. Once it is shared, a tap only shows the loading-prize-list toast.
                    OrderStatus.isDrawn(order) -> if (OrderStatus.isShared(order)) ToastUtils.showToast(R.string.loading_prize_list) else {
                        state = LotteryActivity.State.SHARE
                        showPopup()
                    }
                    // After a win, tapping a card reopens the win popup.
                    state == LotteryActivity.State.WIN -> showPopup()
                    else -> ToastUtils.showToast(R.string.lottery_no_more_chance)
                }
            }
        }
    }

    /**
     * Restores the title, spacers and left button that the win popup hides, then offers to close
     * or to go to the main screen.
     */
    private fun showLosePopup() {
        setPopupVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.leftButton).setText(R.string.lottery_close)
        findViewById<TextView>(R.id.leftButton).setOnClickListener { hidePopup() }

        findViewById<TextView>(R.id.rightButton).setText(R.string.lottery_to_main)
        findViewById<TextView>(R.id.rightButton).setOnClickListener { postOrderAgain() }

        val lotteryLose = ColorUtils.getDrawable(this, R.drawable.lottery_lose)
        findViewById<ImageView>(R.id.popupImage).setImageDrawable(lotteryLose)

        findViewById<TextView>(R.id.popupTitle).setText(R.string.lottery_lose_title)

        findViewById<TextView>(R.id.popupMessage).setText(R.string.lottery_lose_message)
    }

    /**
     * Uses the same layout as the lose popup, but the right button starts sharing for another
     * chance.
     */
    private fun showSharePopup() {
        setPopupVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.leftButton).setText(R.string.lottery_give_up)
        findViewById<TextView>(R.id.leftButton).setOnClickListener { hidePopup() }

        findViewById<TextView>(R.id.rightButton).setText(R.string.lottery_get_more_chance)
        findViewById<TextView>(R.id.rightButton).setOnClickListener { share() }

        val lotteryShare = ColorUtils.getDrawable(this, R.drawable.lottery_share)
        findViewById<ImageView>(R.id.popupImage).setImageDrawable(lotteryShare)

        findViewById<TextView>(R.id.popupTitle).setText(R.string.lottery_share_title)

        findViewById<TextView>(R.id.popupMessage).setText(R.string.lottery_share_message)
    }

    private fun setPopupVisibility(visibility: Int) {
        findViewById<TextView>(R.id.popupTitle).visibility = visibility
        findViewById<Space>(R.id.spaceForImage).visibility = visibility
        findViewById<TextView>(R.id.leftButton).visibility = visibility
        findViewById<Space>(R.id.spaceForButton).visibility = visibility
    }

    private fun postOrderAgain() {
        goToMain()
    }

    /**
     * Hides the title, left button and spacers, so only the prize image, the message filled with
     * rewardName and one button remain.
     */
    private fun showWinPopup() {
        setPopupVisibility(View.GONE)
        findViewById<ImageView>(R.id.popupImage).setImageBitmap(rewardBitmap)
        findViewById<TextView>(R.id.rightButton).setText(R.string.lottery_ask_for_help)
        findViewById<TextView>(R.id.rightButton).setOnClickListener { toWechatMiniProgram() }
        findViewById<TextView>(R.id.popupMessage).text = getString(R.string.lottery_win_message, rewardName)

    }

    /**
     * Opens the mini program, then leaves through onBackPressed one second later so the caller
     * receives the order.
     */
    private fun toWechatMiniProgram() {
        PreferenceUtil.launchMiniProgram(wxApi(), "MINI_PROGRAM_ORIGINAL_ID", PreferenceUtil.miniPath(order.id, OrderStatus.miniPath(order)))
        findViewById<TextView>(R.id.popupMessage).postDelayed({ onBackPressed() }, 1000)
    }

    /**
     * Every back exit hands the current order, including any update from updateOrder, back to the
     * caller with RESULT_OK.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent().putExtra("ORDER", order))
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the registered share callback so it cannot run against this destroyed activity.
        CallbackRegistry.setCallback(null)
        presenter?.detachView()
    }

    /**
     * Replaces the reward list and starts a round. If a card was drawn before, that card is
     * flipped first and the cards are dealt once its animation ends.
     */
    override fun onGetRewards(rewards: List<Reward>) {

        this.rewards.clear()
        this.rewards.addAll(rewards)

        // Posting to the group defers the reveal to a later pass on its message queue.
        if (flipView == null) findViewById<ConstraintLayout>(R.id.group).post { revealCards() }
        else flipView?.flip(animationEndListener {
            findViewById<ConstraintLayout>(R.id.group).post { revealCards() }
        })
    }

    /**
     * Flips every card face down and gathers them in a ShuffleHelper around the centre of the
     * group.
     */
    private fun shuffleCards() {
        // The centre is half the group size as a float; for example, 1080 by 720 pixels gives 540
        // and 360.
        val helper = ShuffleHelper(findViewById<ConstraintLayout>(R.id.group).width / 2.toFloat(), findViewById<ConstraintLayout>(R.id.group).height / 2.toFloat())
        doWithCards { i, flipView ->
            helper.add(flipView)
            // All cards flip at once, but only the last card's flip has an end listener, so the
            // shuffle starts when that card finishes.
            if (i < totalCards - 1) flipView.flip()
            else flipView.flip(animationEndListener { shuffle(helper) })
        }
    }

    private fun shuffle(helper: ShuffleHelper) {
        // Cards become clickable only once the shuffle animation ends.
        helper.shuffle(150, 1, animationEndListener { setCardsClickable(true) })
    }

    /**
     * Shows each reward face up and sets the draw handler, then waits one second after the last
     * flip and shuffles. rewards needs at least one entry per card, or the indexing throws.
     */
    private fun revealCards() {
        setCardsClickable(false)
        doWithCards { i, flipView ->
            flipView.setBackPrize(rewards[i].bitmap, R.drawable.lottery_card_front, rewards[i].name)
            // A tap locks every card so only one draw is in flight. The result or error callback
            // decides what happens next.
            flipView.setOnClickListener { flip ->
                setCardsClickable(false)
                presenter?.drawReward(flip, shared)
            }

            if (i < totalCards - 1) flipView.flip()
            else flipView.flip(animationEndListener {
                // The one-second pause keeps the prizes visible before the cards turn and shuffle.
                flipView.postDelayed({
                    shuffleCards()
                }, 1000)
            })
        }
    }

    private fun hidePopup() {
        findViewById<ConstraintLayout>(R.id.popupLayout).visibility = View.GONE
    }


    /**
     * Later back exits return this order.
     */
    override fun updateOrder(order: Order) {
        this.order = order
    }

    /**
     * Each image gets its own downloader tied to the activity's compositeDisposable.
     */
    override fun showImages(topUrl: String, weekdayUrl: String, miniUrl: String) {
        ImageDownloader(compositeDisposable).load(topUrl).into(findViewById<ImageView>(R.id.top))
        ImageDownloader(compositeDisposable).load(weekdayUrl).into(findViewById<ImageView>(R.id.weekdayPrizes))
        ImageDownloader(compositeDisposable).load(miniUrl).into(findViewById<ImageView>(R.id.miniPrizes))
    }

    override fun onGetShareContent(shareContent: ShareContent) {
        // Stays null if the download fails, and the share is then sent without image bytes.
        var bytes: ByteArray? = null
        // Downloads the share image away from the main thread while a loading indicator shows.
        compositeDisposable.add(Observable.fromCallable { PathUtils.toBytes(shareContent.imageUrl) }
                .compose(RxSchedulers.ioToMain())
                .doOnSubscribe { showLoading(R.string.loading_data) }
                .doOnTerminate {
                    // doOnTerminate runs on success and on error, after onNext has already
                    // assigned bytes, so the share is sent in both cases.
                    hideLoading()
                    wxApi().registerApp("WECHAT_APP_ID")
                    PreferenceUtil.shareWebpage(wxApi(), shareContent.title, shareContent.description, shareContent.url, bytes)
                }
                .subscribe({ bytes = it }, { Logger.error(it.localizedMessage) }))
    }

    /**
     * Uses the message and falls back to the localized message.
     */
    override fun onGetShareContentError(error: Throwable) {
        ToastUtils.showToast(error.message ?: error.localizedMessage)
    }

    /**
     * Retry asks for the rewards again. The negative button leaves the screen with the order as
     * the result.
     */
    override fun onGetRewardsError(error: Throwable) {
        MessageDialog.Builder(this)
                .setPositiveButton(getString(R.string.retry)) { presenter?.loadRewards() }
                .setNegativeButton(null) { onBackPressed() }
                .setTitle(getString(R.string.lottery_rewards_fetch_failed))
                .setMessage(error.message)
                .build()
                .show()
    }

    // Adapter that runs the given action once the animation has ended
    private fun animationEndListener(action: (() -> Unit)?): AnimatorListenerAdapter {
        return object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                action?.invoke()
            }
        }
    }

    /**
     * The rules text scrolls inside its view, and both the close icon and the acknowledge button
     * hide the rules layout.
     */
    override fun onGetRules(rulesText: String, qualificationText: String) {
        findViewById<TextView>(R.id.rules).apply { movementMethod = ScrollingMovementMethod(); text = rulesText }
        findViewById<TextView>(R.id.rulesHint).text = qualificationText
        findViewById<ConstraintLayout>(R.id.rulesLayout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.rulesClose).setOnClickListener { findViewById<ConstraintLayout>(R.id.rulesLayout).visibility = View.GONE }
        findViewById<TextView>(R.id.iSeeButton).setOnClickListener { findViewById<ConstraintLayout>(R.id.rulesLayout).visibility = View.GONE }
        ViewUtils.refresh(findViewById<ConstraintLayout>(R.id.rulesGroup))
    }

    /**
     * Retry asks the presenter for the rules again.
     */
    override fun onGetRulesError(error: Throwable) {
        MessageDialog.Builder(this)
                .setPositiveButton(getString(R.string.retry)) { presenter?.loadRules() }
                .setTitle(getString(R.string.lottery_rule_fetch_failed))
                .setMessage(error.message)
                .build()
                .show()
    }

    /**
     * Results for views that are not a FlipView are ignored.
     */
    override fun onGetLotteryResult(card: View, state: State, reward: Reward) {
        if (card is FlipView) {
            this.state = state
            rewardBitmap = reward.bitmap
            rewardName = reward.name
            card.setBackPrize(rewardBitmap, R.drawable.lottery_card_front, rewardName)
            // The popup waits until the prize is face up, and showPopup then rebinds the card
            // clicks.
            card.flip(animationEndListener { showPopup() })
            // Kept so that the next onGetRewards flips this card first.
            flipView = card
        }
    }

    override fun onGetLotteryResultError(error: Throwable) {
        // Unlocks the cards so the user can tap again after a failed draw.
        setCardsClickable(true)
        ToastUtils.showToast(error.message ?: error.localizedMessage)
    }

    /**
     * The callback is registered before drawLottery is called.
     */
    private fun share() {
        // Invoked later through the registry once sharing has completed
        CallbackRegistry.setCallback {
            shared = true
            // The callback clears itself, so it runs at most once per registration.
            CallbackRegistry.setCallback(null)
            presenter?.submitOrder()
            // Reloading the rewards leads to onGetRewards, which flips the drawn card and deals a
            // new round.
            presenter?.loadRewards()
            hidePopup()
        }
        presenter?.drawLottery()
    }

    /**
     * NONE is the starting value. The other three pick the popup that showPopup fills.
     */
    enum class State {
        WIN, SHARE, LOSE, NONE
    }





}
