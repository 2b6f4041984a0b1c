/*
 * Screen that lists promotion code records. initData creates an InvitePresenter, attaches this
 * activity as its view, shows a loading dialog and starts loadInvites. The result comes back to
 * showInvites, which shows either an empty state or the list, or to showError, which offers a
 * retry. The other view callbacks have empty bodies here.
 */
package com.cymezo.idpicture.ui.activity.share

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Code
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.ui.ActionBarActivity
import kotlinx.android.synthetic.main.activity_promotion_code.*

class PromotionCodeActivity : ActionBarActivity(), PromotionCodeView {

    private var adapter: InviteCodeAdapter? = null
    // Backing list handed to the adapter; updates come through adapter.updateItems.
    private val codeList: ArrayList<Code> = arrayListOf()
    private var presenter: InvitePresenter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_promotion_code
    }

    fun initRecyclerView() {
        relist.layoutManager = LinearLayoutManager(this@PromotionCodeActivity)
        adapter = InviteCodeAdapter(this, codeList)
        relist.adapter = adapter
        // items need no click handling
        adapter?.setItemListener { }
    }

    override fun initListeners() {
        super.initListeners()
    }

    override fun initData() {
        super.initData()
        val presenter = InvitePresenter()
        // The view must be attached before loadInvites, because the presenter sends no request
        // without one.
        presenter.attachView(this)
        showImageDialog(R.drawable.making, "优惠码记录加载中")
        presenter.loadInvites()
        this.presenter = presenter
        initRecyclerView()
    }

    override fun showError(s: Throwable) {
        dismissLoading()
        empty.visibility = View.VISIBLE
        // An ApiException gets the network-error state and any other throwable gets the generic
        // error state. Both retry by showing the loading dialog again and calling loadInvites.
        if (s is ApiException) {
            empty.showNetworkError { showImageDialog(R.drawable.making, "优惠码记录加载中");presenter?.loadInvites() }
        } else {
            empty.showErrorState {
                showImageDialog(R.drawable.making, "优惠码记录加载中");presenter?.loadInvites()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("优惠码记录")
    }

    override fun onFetchError(s: Throwable) {

    }

    override fun showInvites(shareInvite: ShareInvite) {
        dismissLoading()
        // A null or empty code list shows the empty state, and its action closes the screen.
        if (shareInvite.codes.isNullOrEmpty()) {
            empty.visibility = View.VISIBLE
            empty.showEmptyState(
                "抱歉，暂无优惠码",
                ""
            ) { finish() }
        } else {
            empty.visibility = View.GONE
            // codes is non-null here because isNullOrEmpty returned false, and
            // notifyDataSetChanged then redraws the whole list.
            adapter?.updateItems(shareInvite.codes!!)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onInviteAdded(shareInvite: ShareInvite) {

    }

    override fun onSubmitError(s: Throwable) {

    }

    override fun onInviteLoaded(shareInvite: ShareInvite) {

    }
}
