/*
 * Buys photo credit by filling a grid of preset cards from the account connection's offers, plus a
 * custom amount from a dialog, then paying with Alipay or WeChat Pay. The connection result drives
 * everything shown: onResult sets the balance and the offers and re-prices the selected card, and
 * it runs again after a paid top-up and after returning from a share. amount, presetSelected and
 * selectedPosition together decide what the pay button charges and which sale id it sends. The
 * pay-result callback and the account listener are registered in initData and released in
 * onDestroy.
 */
package com.cymezo.idpicture.ui.activity.mine

import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ConnectionResult
import com.cymezo.idpicture.bean.TopUpEvent
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.pay.PayResult
import com.cymezo.idpicture.ui.dialog.CustomBuyDialog
import com.cymezo.idpicture.util.AccountManager
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.activity_buy_card.*

/**
 * Buys photo credit ("拍照金"): a preset card from the backend's offers or a custom amount, paid
 * with Alipay or WeChat Pay; sharing the invite link earns more.
 */
class BuyCardActivity : ActionBarActivity(), AccountManager.RechargeListener {

    // Replaced by each connection result; the card listener reads this field, so a tap prices the
    // card from the latest list.
    private var events: List<TopUpEvent> = emptyList()
    private lateinit var adapter: TopUpAdapter
    private var shareStr: String? = null
    private var shareTime = 0L
    /** The amount to pay, in cents. */
    private var amount = 0L
    // True while a preset card is the choice; a custom amount clears it, so the card is unmarked
    // and no sale id is sent.
    private var presetSelected = true
    // Starts at 0, so the first connection result prices and marks the first card without a tap.
    private var selectedPosition = 0
    private var payWithWechat = false

    override fun getLayoutId(): Int = R.layout.activity_buy_card

    override fun initData() {
        super.initData()
        setTitleText(getString(R.string.buy_card_title))
        adapter = TopUpAdapter(this, events)
        // Position is an index into events; a tap makes the card the choice and shows its amount.
        adapter.setItemListener { position ->
            selectedPosition = position
            presetSelected = true
            updatePrice(events[position].amount)
        }
        cards.layoutManager = GridLayoutManager(this, 3)
        cards.adapter = adapter
        selectPayWay(false)
        // A single static callback: only the screen that set it last gets results, and onDestroy
        // clears it.
        PayLauncher.payResultListener = { onPayResult(it) }
        accountManager.get().attachListener(this, this)
        accountManager.get().fetchConnection(true, true)
        disposable.add(
            networkService.getInvitecode()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ shareStr = it.invite_code }, { LogUtil.e(it) })
        )
    }

    override fun initListeners() {
        super.initListeners()
        custom.setOnThrottledClickListener {
            val dialog = CustomBuyDialog(this)
            dialog.setNumberListener {
                CustomAmountHandler(this)(it)
                // The dialog stays open for zero or a negative number, so the user can enter the
                // amount again.
                if (it > 0) dialog.dismiss()
            }
            dialog.show()
        }
        payAlipay.setOnThrottledClickListener { selectPayWay(false) }
        payWechat.setOnThrottledClickListener { selectPayWay(true) }
        shareFriend.setOnThrottledClickListener { ShareLinkAction(this)() }
        shareMoments.setOnThrottledClickListener { ShareLinkAltAction(this)() }
        pay.setOnThrottledClickListener {
            // Covers no offers loaded yet and a custom amount that was not accepted.
            if (amount <= 0) {
                Toasts.showShort(getString(R.string.recharge_choose))
                return@setOnThrottledClickListener
            }
            // A preset card sends its event id, for example the id of events[2] when the third
            // card is chosen; a position past the list's end sends null, like a custom amount.
            val saleId = if (presetSelected) events.getOrNull(selectedPosition)?.id else null
            if (payWithWechat) {
                // amount is held as a Long of cents but paid as an Int.
                PayLauncher.payTenpayPurse(this, amount.toInt(), saleId, iwxapi)
            } else {
                PayLauncher.payAlipayPurse(amount.toInt(), saleId, this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from sharing the link: the reward may have reached the purse.
        if (shareTime != 0L) {
            // Cleared first, so one share leads to one refresh even if the screen resumes again.
            shareTime = 0L
            accountManager.get().fetchConnection(false, true)
        }
    }

    private fun selectPayWay(wechat: Boolean) {
        payWithWechat = wechat
        payAlipay.isSelected = !wechat
        payWechat.isSelected = wechat
    }

    /** Shows the price of [amount] cents and marks the chosen card, none for a custom amount. */
    private fun updatePrice(amount: Long) {
        this.amount = amount
        price.text = getString(R.string.order_yuan, FormatUtil.formatCentsToYuan(amount, false))
        // Minus one marks no card.
        adapter.checkedPosition = if (presetSelected) selectedPosition else -1
        adapter.notifyDataSetChanged()
    }

    private fun onPayResult(result: PayResult) {
        if (result == PayResult.Success) {
            Toasts.showShort(getString(R.string.recharge_success))
            accountManager.get().fetchConnection(true, true)
        } else {
            Toasts.showShort(getString(R.string.recharge_unpaid))
        }
    }

    override fun onResult(type: Int, rechargeInfo: String?) {
        val connection = gson.fromJson(rechargeInfo, ConnectionResult::class.java)
        // A missing purse or balance shows as 0.
        balance.text = getString(R.string.mine_balance, FormatUtil.formatCentsToYuan(connection.purse?.balance?.toLong() ?: 0L, false))
        events = connection.event ?: emptyList()
        adapter.updateItems(events)
        // If the new list is shorter than the chosen position, amount keeps its old value and only
        // the grid is redrawn.
        if (presetSelected && selectedPosition < events.size) {
            updatePrice(events[selectedPosition].amount)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    // Without a login the screen cannot load the balance or the offers, so it closes.
    override fun onUnauthorized() {
        Toasts.showShort(getString(R.string.mine_login_first))
        onBackPressed()
    }

    override fun onError2() {
    }

    override fun onCancelled() {
    }

    override fun onDestroy() {
        super.onDestroy()
        PayLauncher.payResultListener = null
        accountManager.get().detachListener(this, this)
    }

    // These give code outside the class read and write access to the private selection and share
    // state.
    companion object {
        fun getShareStr(activity: BuyCardActivity): String? = activity.shareStr

        fun setShareTime(activity: BuyCardActivity, time: Long) {
            activity.shareTime = time
        }

        fun getAmount(activity: BuyCardActivity): Long = activity.amount

        fun setAmount(activity: BuyCardActivity, amount: Long) {
            activity.amount = amount
        }

        fun setPresetSelected(activity: BuyCardActivity, selected: Boolean) {
            activity.presetSelected = selected
        }

        fun setSelectedPosition(activity: BuyCardActivity, position: Int) {
            activity.selectedPosition = position
        }

        fun updatePrice(activity: BuyCardActivity, amount: Long) = activity.updatePrice(amount)
    }
}
