/*
 * Shows the wallet's recharge log. onCreate leaves at once when the "purse id" extra is missing or
 * 0; otherwise it registers the empty, loading and list views with ShowView and fetches. fetchLogs
 * shows loading while subscribed, then lists the logs or hands the failure to onError. Both error
 * states offer a retry that calls fetchLogs again.
 */
package com.cymezo.idpicture.ui.activity.recharge

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.bean.Log
import com.cymezo.idpicture.util.ShowView
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import kotlinx.android.synthetic.main.activity_purse_log.*

class PurseLogActivity : ActionBarActivity() {

    private val showView = ShowView()

    override fun getLayoutId(): Int = R.layout.activity_purse_log

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning after onBackPressed skips all view setup and the fetch.
        if (intent.getIntExtra("purse id", 0) == 0) {
            onBackPressed()
            return
        }
        setTitleText("充值记录")
        loadingView.playGif(R.drawable.loading_gray)
        // All three views start hidden in the layout, so each outcome below shows only its own view.
        showView.addView(emptyView)
        showView.addView(loadingView)
        showView.addView(logs)
        fetchLogs()
    }

    private fun fetchLogs() {
        disposable.add(
                networkService.getPurseLogs()
                        .map(ResponseBodyMapper())
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { showView.showOnlyGone(loadingView) }
                        .subscribe({
                            showLogs(it.purseLogs)
                        }, {
                            // A failure shows both a toast and an error state.
                            Toasts.showError(it)
                            onError(it)
                        })
        )
    }

    private fun onError(it: Throwable) {
        // An ApiException gets a different message from any other failure, and both retry with
        // the same request.
        if (it is ApiException) {
            emptyView.showErrorState { fetchLogs() }
        } else {
            emptyView.showNetworkError { fetchLogs() }
        }
        showView.showOnlyGone(emptyView)
    }

    private fun showLogs(logs: List<Log>) {
        // An empty list shows the empty state, whose button records 025 and goes back.
        if (logs.isEmpty()) {
            emptyView.showEmptyState("暂无充值记录，去充值吧～", "去充值") {
                onBackPressed()
                recordClick("025")
            }
            showView.showOnlyGone(emptyView)
        } else {
            showView.showOnlyGone(this.logs)
            // The adapter and layout manager are set again on each successful non-empty load.
            val adapter = PurseLogAdapter(this, logs)
            this.logs.adapter = adapter
            this.logs.layoutManager = LinearLayoutManager(this)
        }
    }
}
