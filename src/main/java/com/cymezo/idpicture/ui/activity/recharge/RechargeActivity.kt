/*
 * Shows the purse balance and the top-up offers in a three-column grid, lets the user pick Alipay
 * or WeChat Pay, and starts payment for the checked offer once the terms dialog reports agreement.
 * Account data arrives through the RechargeListener callbacks: initData attaches this screen and
 * asks for a fresh connection, and onResult parses the JSON into the purse id, balance and offer
 * list. PayLauncher reports back through one static listener, set in initData and cleared in
 * onDestroy. A successful payment fetches the connection again so the new balance shows.
 */
package com.cymezo.idpicture.ui.activity.recharge

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ConnectionResult
import com.cymezo.idpicture.bean.TopUpEvent
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.pay.PayResult
import com.cymezo.idpicture.ui.dialog.RechargeProvisionDialog
import com.cymezo.idpicture.util.AccountManager
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.activity_recharge.*

/**
 * Tops up the purse: the balance, the backend's top-up offers, Alipay or WeChat Pay, and the
 * purse log. The recharge terms must be agreed to before paying.
 */
class RechargeActivity : ActionBarActivity(), AccountManager.RechargeListener {

    // Filled by onResult and empty until then, so a tap on pay before the first result only shows
    // the choose toast.
    private var events: List<TopUpEvent> = emptyList()
    private var adapter: TopUpAdapter? = null
    // Stays 0 until a purse arrives, and is then sent to the purse log as the "purse id" extra.
    private var purseId = 0
    private var payWithWechat = false

    override fun getLayoutId(): Int = R.layout.activity_recharge

    override fun initData() {
        super.initData()
        setTitleText(getString(R.string.recharge_title))
        adapter = TopUpAdapter(this, events).also {
            // A tap records the checked position, which the pay button reads later, and redraws
            // the whole grid.
            it.setItemListener { position ->
                it.checkedPosition = position
                it.notifyDataSetChanged()
            }
        }
        recharges.layoutManager = GridLayoutManager(this, 3)
        recharges.adapter = adapter
        // Alipay is the way of paying selected at the start.
        selectPayWay(false)
        // payResultListener is a single field, so the screen that set it last gets the results;
        // onDestroy sets it back to null.
        PayLauncher.payResultListener = { onPayResult(it) }
        accountManager.get().attachListener(this, this)
        accountManager.get().fetchConnection(true, true)
    }

    override fun initListeners() {
        super.initListeners()
        payAlipay.setOnThrottledClickListener { selectPayWay(false) }
        payWechat.setOnThrottledClickListener { selectPayWay(true) }
        purseLog.setOnThrottledClickListener {
            startIntent(Intent(this, PurseLogActivity::class.java).putExtra("purse id", purseId))
        }
        pay.setOnThrottledClickListener {
            // A missing adapter maps to -1, and getOrNull turns -1 or any position past the list
            // into null, which leads to the choose toast.
            val event = events.getOrNull(adapter?.checkedPosition ?: -1)
            if (event == null) {
                Toasts.showShort(getString(R.string.recharge_choose))
                return@setOnThrottledClickListener
            }
            RechargeProvisionDialog(this).apply {
                // Payment starts only on agreement; a decline does nothing here.
                setResultListener { agreed -> if (agreed) payFor(event) }
            }.show()
        }
    }

    private fun selectPayWay(wechat: Boolean) {
        payWithWechat = wechat
        payAlipay.isSelected = !wechat
        payWechat.isSelected = wechat
    }

    private fun payFor(event: TopUpEvent) {
        recordClick(if (payWithWechat) "021" else "022")
        if (payWithWechat) {
            // The offer's amount goes through toInt before the launcher gets it, together with the
            // offer id.
            PayLauncher.payTenpayPurse(this, event.amount.toInt(), event.id, iwxapi)
        } else {
            PayLauncher.payAlipayPurse(event.amount.toInt(), event.id, this)
        }
    }

    private fun onPayResult(result: PayResult) {
        // Any result other than PayResult.Success shows the unpaid toast and fetches nothing.
        if (result == PayResult.Success) {
            Toasts.showShort(getString(R.string.recharge_success))
            accountManager.get().fetchConnection(true, true)
        } else {
            Toasts.showShort(getString(R.string.recharge_unpaid))
        }
    }

    override fun onResult(type: Int, rechargeInfo: String?) {
        // A missing purse gives purse id 0 and a balance of 0, and a missing event list empties
        // the grid.
        val connection = gson.fromJson(rechargeInfo, ConnectionResult::class.java)
        purseId = connection.purse?.id ?: 0
        balance.text = FormatUtil.formatCentsToYuan(connection.purse?.balance?.toLong() ?: 0L, false)
        events = connection.event ?: emptyList()
        // checkedPosition is not reset, so after a refresh it points at whatever offer now sits in
        // that position.
        adapter?.updateItems(events)
        adapter?.notifyDataSetChanged()
    }

    override fun onUnauthorized() {
        Toasts.showShort(getString(R.string.mine_login_first))
        // A logged-out user sees the toast and the screen closes.
        onBackPressed()
    }

    override fun onError2() {
    }

    override fun onCancelled() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared here so PayLauncher stops calling into a destroyed screen.
        PayLauncher.payResultListener = null
        accountManager.get().detachListener(this, this)
    }
}
