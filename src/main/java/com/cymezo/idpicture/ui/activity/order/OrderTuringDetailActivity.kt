/*
 * Shows one order's detail once FetchHelper.open hands the order over. The order is stored first,
 * and only then are the number and both text actions applied. The send buttons open
 * ShowSendDialogAction for standard or high-res photos. The companion's functions let helper
 * classes read the order, set the two text views, store the private step and show the no-files
 * message.
 */
package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.net.Uri
import android.os.Build
import android.widget.TextView
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.PermissionHelper
import com.cymezo.idpicture.util.setOnThrottledClickListener
import java.io.File

/**
 * The detail of a deep-beauty order: its number and texts, its payment or the saving of its photos,
 * and sending its standard or high-res photos (single images or a zip) through the share helpers.
 */
class OrderTuringDetailActivity : ActionBarActivity() {

    lateinit var order: Order
    val shareUris = ArrayList<Uri>()
    val imageUris = ArrayList<Uri>()
    private var sendState = 0
    private var step = 0

    override fun getLayoutId(): Int = R.layout.activity_order_turing_detail

    override fun initData() {
        setTitleText(getString(R.string.order_detail))
        FetchHelper.open(this) {
            order = it
            findViewById<TextView>(R.id.order_no).text = getString(R.string.order_number, order.orderNo ?: "")
            // Both run only after order has been set inside the callback.
            ApplyOrderTextAction(this)()
            ApplySecondOrderTextAction(this)()
        }
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.send_standard).setOnThrottledClickListener { ShowSendDialogAction(this, false)() }
        findViewById<TextView>(R.id.send_high).setOnThrottledClickListener { ShowSendDialogAction(this, true)() }
    }

    /** Asks for storage reading; the rationale is shown before the system asks. */
    fun requestPermission(rationale: String) {
        permissionHelper.request(PermissionHelper.Code.READ, PermissionHelper.Permission.READ, {}, {}, { showPermissionSettingDialog(rationale) }, rationale)
    }

    fun setSendState(state: Int) {
        sendState = state
        // State 1 shows the loading dialog; any other value, 0 included, dismisses it.
        setLoading(state == 1)
    }

    fun resetSendState() {
        // Returning to state 0 dismisses the loading dialog before the no-files message appears.
        setSendState(0)
        showNoFilesError(this)
    }

    fun setLoading(loading: Boolean) {
        if (loading) showLoading(getString(R.string.loading_data), true) else dismissLoading()
    }

    fun getFileUri(context: Context, file: File): Uri? = toShareUri(context, file)

    /**
     * A FileProvider content URI from API 24 on and a plain file URI below, as in the other order
     * screens.
     */
    fun toShareUri(context: Context, file: File): Uri? =
        if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(context, "com.elvera.mugshot.provider", file)
        else Uri.fromFile(file)

    companion object {
        fun getOrder(activity: OrderTuringDetailActivity): Order = activity.order

        // Each call replaces all of order_text's text, so the last call wins.
        fun setOrderText(activity: OrderTuringDetailActivity, index: Int, text: String) {
            activity.findViewById<TextView>(R.id.order_text).text = text
        }

        fun setSecondOrderText(activity: OrderTuringDetailActivity, index: Int, text: String) {
            activity.findViewById<TextView>(R.id.order_second_text).text = text
        }

        // Because it sits in the companion, it can write the private step of the given activity.
        fun setStep(activity: OrderTuringDetailActivity, step: Int) {
            activity.step = step
        }

        fun showNoFilesError(activity: OrderTuringDetailActivity) {
            activity.showMessage(activity.getString(R.string.order_no_files))
        }
    }
}
