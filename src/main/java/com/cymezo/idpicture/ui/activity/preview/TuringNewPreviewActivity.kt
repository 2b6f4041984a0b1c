/*
 * Adds an add-on purchase row to the retouch preview. The parent's listeners are wired first, then
 * the addPurchase label gets a throttled click that hands it and a counter to a
 * PurchaseClickListener.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlin.jvm.internal.Ref

/**
 * 新版精修预览页：同精修预览，另可加购一份冲印。
 */
class TuringNewPreviewActivity : TuringPreviewActivity() {

    /** How many add-ons were bought; [callback] hears of each new one. */
    inner class PurchaseCounter {
        var count = 0
        var callback: ((Int) -> Unit)? = null

        fun refresh() {
            findViewById<TextView>(R.id.purchaseCount).text = getString(R.string.turing_purchase_count, count)
        }
    }

    private val counter = PurchaseCounter()

    override fun initListeners() {
        super.initListeners()
        val label = Ref.ObjectRef<TextView>().apply { element = findViewById(R.id.addPurchase) }
        // The callback ignores the count it receives and calls submitCertificate, which this class
        // inherits unchanged.
        counter.callback = { submitCertificate() }
        val purchase = PurchaseClickListener(1, counter, label)
        label.element.setOnThrottledClickListener { purchase(it) }
    }
}
