/*
 * The earlier choice is read from the Intent and totalled at once. InvitePresenter then loads the
 * user's codes, and showInviteInfo keeps only the usable ones and ticks those chosen before. Each
 * tap in the adapter rebuilds checked and the total. Confirm sends checked back as JSON with
 * CLEAR_TOP and SINGLE_TOP, so an existing preview screen on the back stack is brought forward
 * with the new codes, and this screen finishes.
 */
package com.cymezo.idpicture.ui.activity.discounts

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Code
import com.cymezo.idpicture.bean.CodeList
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.bean.TuringModel
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.preview.TuringComparePreviewActivity
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.activity_discounts.*

/**
 * Picks coupons for a retouch order. "list" holds the codes already chosen (a CodeList as JSON);
 * confirming hands the checked codes back to TuringComparePreviewActivity as "codes".
 */
class DiscountsActivity : ActionBarActivity(), InviteView {

    private val presenter = InvitePresenter()
    private var checked: List<Code> = emptyList()

    override fun getLayoutId(): Int = R.layout.activity_discounts

    override fun initData() {
        super.initData()
        setTitleText("选择优惠券")
        codeList.layoutManager = LinearLayoutManager(this)
        // A missing "list" extra makes fromJson return null, which orEmpty turns into an empty
        // list.
        checked = gson.fromJson(intent.getStringExtra("list"), CodeList::class.java).orEmpty()
        showTotal()
        presenter.attachView(this)
        presenter.loadInviteInfo()
    }

    override fun initListeners() {
        super.initListeners()
        confirm.setOnThrottledClickListener {
            val codes = CodeList().apply { addAll(checked) }
            startActivity(
                Intent(this, TuringComparePreviewActivity::class.java)
                    .putExtra("codes", gson.toJson(codes))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            finish()
        }
    }

    private fun showTotal() {
        // sumOf adds the checked amounts before formatting, e.g. 500 and 300 give 800.
        total.text = "已选${checked.size}张，共减¥" + FormatUtil.formatCentsToYuan(checked.sumOf { it.amount }, false)
    }

    override fun showInviteInfo(shareInvite: ShareInvite) {
        val usable = shareInvite.codes.orEmpty().filter { it.status == "using" }.toMutableList()
        // Earlier choices are matched by code string, and any that are no longer usable drop out.
        val chosen = CodeList().apply { addAll(checked.filter { c -> usable.any { it.code == c.code } }) }
        usable.forEach { u -> if (chosen.any { it.code == u.code }) u.checked = true }
        // checked now holds the fresh objects, e.g. earlier A and B with only A and C usable
        // leaves [A].
        checked = usable.filter { it.checked }
        showTotal()
        empty.visibility = if (usable.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        if (usable.isEmpty()) {
            // Here the empty state's action closes the screen.
            empty.showEmptyState("暂无可用优惠券") { finish() }
        }
        val adapter = DiscountAdapter(this, usable, true, chosen)
        // The adapter hands back the whole list, so checked is rebuilt from the flags on each tap.
        adapter.onItemClick = { items ->
            checked = items.filter { it.checked }
            showTotal()
        }
        codeList.adapter = adapter
    }

    override fun showInviteAdded(shareInvite: ShareInvite) {
    }

    override fun showTuringTemplates(model: TuringModel) {
    }

    override fun showError(e: Throwable) {
        Toasts.showError(e)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
