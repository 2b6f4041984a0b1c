/*
 * Shows the recharge log list in an action-bar screen. onCreate leaves at once when the intent has
 * no nonzero "purse id"; otherwise it hides the empty, loading and list views and calls fetchLogs.
 * fetchLogs loads the logs off the main thread and passes a result to showLogs or a failure to
 * onError, which reveal the list or the empty view.
 */
package com.elvera.mugshot.ui.activity.recharge

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvera.mugshot.R
import com.elvera.mugshot.ui.ActionBarActivity
import com.elvera.mugshot.bean.Log
import com.elvera.mugshot.util.Analytics
import com.elvera.mugshot.util.ShowView
import com.elvera.mugshot.util.ToastUtils
import com.elvera.mugshot.http.ResponseMapper
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.http.ServerException
import kotlinx.android.synthetic.main.activity_purse_log.*

class PurseLogActivity : ActionBarActivity() {

    private val showView = ShowView()

    override fun getContentViewId(): Int = R.layout.activity_purse_log

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0, so an absent id also closes the screen, and the return skips
        // all view setup and the request.
        if (intent.getIntExtra("purse id", 0) == 0) {
            onBackPressed()
            return
        }
        setActionBarTitle("充值记录")
        loadingView.loadGif(R.drawable.loading_gray)
        showView.hide(emptyView)
        showView.hide(loadingView)
        showView.hide(logs)
        fetchLogs()
    }

    private fun fetchLogs() {
        disposables().add(
                api().getPurseLogs()
                        .map(ResponseMapper())
                        .compose(RxSchedulers.ioToMain())
                        .doOnSubscribe { showView.show(loadingView) }
                        .subscribe({
                            showLogs(it.purseLogs)
                        }, {
                            // Every failure gets a toast before onError picks which empty-view
                            // message to show.
                            ToastUtils.showError(it)
                            onError(it)
                        })
        )
    }

    private fun onError(it: Throwable) {
        // A ServerException gets the internet-error message and any other throwable the
        // network-error one; both retry actions call fetchLogs again.
        if (it is ServerException) {
            emptyView.showInternetError { fetchLogs() }
        } else {
            emptyView.showNetworkError { fetchLogs() }
        }
        showView.show(emptyView)
    }

    private fun showLogs(logs: List<Log>) {
        if (logs.isEmpty()) {
            // The button on the no-result view closes this screen and then logs analytics event
            // "025".
            emptyView.showNoResult("暂无充值记录，去充值吧～", "去充值") {
                onBackPressed()
                Analytics.logEvent("025")
            }
            showView.show(emptyView)
        } else {
            showView.show(this.logs)
            val adapter = PurseLogAdapter(this, logs)
            // this.logs is the list view and is distinct from the logs parameter.
            this.logs.adapter = adapter
            this.logs.layoutManager = LinearLayoutManager(this)
        }
    }
}
