/*
 * Loads the user's coupons through an InvitePresenter, lists them, and sends a typed code for
 * redemption. The presenter is created, attached and asked for the list once the activity exists,
 * and it is detached in onDestroyView. A successful redemption clears the field and loads the list
 * again. showTuringTemplates has nothing to do here.
 */
package com.cymezo.idpicture.ui.activity.discounts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.bean.TuringModel
import com.cymezo.idpicture.ui.BaseFragment
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.fragment_discount.*

/**
 * The user's coupons, with a field to redeem a code. With [showBack] the fragment has the screen
 * to itself and its back button closes the activity.
 */
class DiscountFragment(private val showBack: Boolean = false) : BaseFragment(), InviteView {

    private var presenter: InvitePresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflateView(inflater, container, R.layout.fragment_discount)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // INVISIBLE keeps the button's space, so the layout is the same with or without it.
        back.visibility = if (showBack) View.VISIBLE else View.INVISIBLE
        back.setOnThrottledClickListener { activity.onBackPressed() }
        codeList.layoutManager = LinearLayoutManager(activity)
        codeSubmit.setOnThrottledClickListener {
            // Surrounding spaces are trimmed, and a blank code only shows a toast.
            val code = codeInput.text.trim().toString()
            if (code.isEmpty()) {
                Toasts.showLong("请填写优惠码")
                return@setOnThrottledClickListener
            }
            presenter?.submitInviteCode(code)
        }
        // Made after the listeners are set, so a tap before this finds presenter null and sends
        // nothing.
        presenter = InvitePresenter().also {
            it.attachView(this)
            it.loadInviteInfo()
        }
    }

    override fun showInviteInfo(shareInvite: ShareInvite) {
        // Null codes count as an empty list. The adapter is still set, so an emptied list replaces
        // the old rows.
        val codes = shareInvite.codes.orEmpty().toMutableList()
        empty.visibility = if (codes.isEmpty()) View.VISIBLE else View.GONE
        if (codes.isEmpty()) {
            empty.showEmptyState("暂无优惠券") { }
        }
        codeList.adapter = DiscountAdapter(activity, codes)
    }

    override fun showInviteAdded(shareInvite: ShareInvite) {
        codeInput.setText("")
        Toasts.showLong("兑换成功")
        presenter?.loadInviteInfo()
    }

    override fun showTuringTemplates(model: TuringModel) {
    }

    override fun showError(e: Throwable) {
        Toasts.showError(e)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detachView()
    }
}
