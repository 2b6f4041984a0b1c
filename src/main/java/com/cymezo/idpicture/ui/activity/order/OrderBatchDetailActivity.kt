/*
 * Shows one batch order and lets the user send or email its photos. initData waits for
 * FetchHelper.open to hand over the order, stores it and shows its number. The two send buttons
 * run SendBatchAction for standard or high-res photos. The email button opens a HintDialog whose
 * confirm action is a ConfirmSendCallback. sendEmail checks the typed address, then posts it with
 * the order's id and number while a loading dialog is shown.
 */
package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.net.Uri
import android.os.Build
import android.widget.TextView
import androidx.core.content.FileProvider
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Email
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.HintDialog
import com.cymezo.idpicture.util.PermissionHelper
import android.util.Patterns
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import java.io.File

/**
 * The detail of a batch order: its payment or the saving of its photos, sending its standard or
 * high-res photos and emailing them.
 */
class OrderBatchDetailActivity : ActionBarActivity() {

    /**
     * Set only inside the FetchHelper.open callback; reading it earlier, as sendEmail does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var order: Order
    val uris = ArrayList<Uri>()
    val imageUris = ArrayList<Uri>()
    val selectedUris = ArrayList<Uri>()
    var shareMode = 0
    private var sendProgress = 0

    override fun getLayoutId(): Int = R.layout.activity_order_batch_detail

    override fun initData() {
        setTitleText(getString(R.string.order_detail))
        FetchHelper.open(this) {
            order = it
            // A null order number shows as an empty string in the formatted text.
            findViewById<TextView>(R.id.order_no).text = getString(R.string.order_number, order.orderNo ?: "")
        }
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.send_standard).setOnThrottledClickListener { SendBatchAction(this, false)() }
        findViewById<TextView>(R.id.send_high).setOnThrottledClickListener { SendBatchAction(this, true)() }
        findViewById<TextView>(R.id.send_email).setOnThrottledClickListener {
            val dialog = HintDialog(this)
            dialog.deleteAction = ConfirmSendCallback(this, dialog)
            dialog.show()
            dialog.setTitle(getString(R.string.send_email))
            // The address in the message is read and trimmed when the button is tapped, and is not
            // validated here.
            dialog.setMessage(getString(R.string.send_email_tip, emailAddress()))
            dialog.setDeleteText(getString(R.string.confirm))
        }
    }

    private fun emailAddress(): String = findViewById<TextView>(R.id.email).text.toString().trim()

    /** Sends the order's photos to the address typed; an empty or malformed one is refused. */
    fun sendEmail() {
        val address = emailAddress()
        // The whole trimmed text must match Patterns.EMAIL_ADDRESS, so an empty field fails and
        // nothing is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            Toasts.showShort(getString(R.string.email_invalid))
            return
        }
        // The response goes through ResponseBodyMapper and then the shared error mapper. The
        // loading dialog opens on subscribe and closes on success or error, and only a toast
        // reports the result.
        disposable.add(
            networkService.sendEmail(order.orderId, Email(address, order.orderNo ?: "", getString(R.string.send_email)))
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { setLoading(true) }
                .doOnTerminate { setLoading(false) }
                .subscribe({ Toasts.showShort(getString(R.string.email_success)) }, { Toasts.showError(it) })
        )
    }

    fun requestPermission(rationale: String) {
        // The granted and denied callbacks are empty; only the third callback acts, opening the
        // settings dialog with the same rationale text.
        permissionHelper.request(PermissionHelper.Code.READ, PermissionHelper.Permission.READ, {}, {}, { showPermissionSettingDialog(rationale) }, rationale)
    }

    fun setLoading(loading: Boolean) {
        if (loading) showLoading(getString(R.string.loading_data), true) else dismissLoading()
    }

    fun setSendProgress(progress: Int) {
        sendProgress = progress
    }

    fun showNullDataPage() {
        showMessage(getString(R.string.order_no_files))
    }

    fun getFileUri(context: Context, file: File): Uri? = toShareUri(context, file)

    /**
     * From API 24 on, a file URI handed to another app raises FileUriExposedException, so a
     * FileProvider content URI is built instead; older versions use the file URI directly.
     */
    fun toShareUri(context: Context, file: File): Uri? =
        if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(context, "com.elvera.mugshot.provider", file)
        else Uri.fromFile(file)
}
