/*
 * Shows a list of articles loaded by InformationPresenter, which this fragment creates and
 * attaches in onCreate. In onActivityCreated it builds the list and adapter, puts the adapter into
 * its loading state and asks the presenter to load, and the presenter answers through showInform
 * or showError. Tapping a row opens InformationDetailActivity with that article's id, title and
 * content, and retry repeats the same loading sequence.
 */
package com.cymezo.idpicture.ui.activity.information

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Inform
import com.cymezo.idpicture.ui.BaseFragment
import com.cymezo.idpicture.util.trackEvent
import kotlinx.android.synthetic.main.activity_information.*

class InformationFragment : BaseFragment(), InformationView {

	companion object {
		fun createFragment(): InformationFragment {
			return InformationFragment()
		}
	}


	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
			: View? {
		return inflateView(inflater, container, R.layout.activity_information)
	}

	// The order matters: setupList must create the adapter before the loading flags are set, or
	// the null-safe calls skip them silently, and the presenter created in onCreate must exist
	// before loadArticles.
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		setupList()
		adapter?.showLoadingState()
		adapter?.showLoading = true
		adapter?.throwable = null
		presenter?.loadArticles()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		//初始化 Presenter
		presenter = InformationPresenter()
		//将 View 与 Presenter 绑定
		presenter!!.attachView(this)
	}

	override fun showError(e: Throwable) {
		adapter?.throwable = e
		adapter?.showLoading = false
		adapter?.notifyDataSetChanged()
	}


	private var presenter: InformationPresenter? = null

	// The adapter takes presenter.data rather than the argument, which works because the presenter
	// stores the result before calling this.
	override fun showInform(invoice: Inform) {
		adapter?.let {
			it.showLoading = false
			it.data = presenter?.data

			it.notifyDataSetChanged()
		}
	}

	var adapter: InformAdapter? = null

	private fun setupList() {
		trackEvent("资讯页")
		list.layoutManager = LinearLayoutManager(activity)
		adapter = InformAdapter(activity, presenter?.data)

		list.adapter = adapter
		// The lambda argument is the tapped row position, and the id falls back to 0 when data or
		// the article is missing.
		adapter?.OnItemClick = {
			trackEvent("资讯详情页")
			startActivity(Intent(activity, InformationDetailActivity::class.java)
					.putExtra("inforId", presenter?.data?.articles?.get(it)?.id ?: 0)
					.putExtra("title", presenter?.data?.articles?.get(it)?.title)
					.putExtra("content", presenter?.data?.articles?.get(it)?.content))
		}
		// Retry resets the adapter exactly as onActivityCreated does, so the old error is cleared
		// before the new request starts.
		adapter?.onRetry = {
			adapter?.showLoadingState()
			adapter?.showLoading = true
			adapter?.throwable = null
			presenter?.loadArticles()
		}
	}

	override fun onResume() {
		super.onResume()
	}

	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)

	}
}
