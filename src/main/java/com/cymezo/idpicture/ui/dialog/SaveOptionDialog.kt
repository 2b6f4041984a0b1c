/*
 * Builds a dialog that lets the user pick between two saving options, pickup by code or sending by
 * email, and then confirm the chosen one. Selecting an option records it in checkedView, restyles
 * the option views and swaps which form region and texts are visible. The confirm button reads
 * checkedView and either invokes extractAction or validates the email fields before passing an
 * Email to sendEmailAction. onCreate must fill the views list before any selection, so that
 * selectView can style both options.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Email
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.OrderSaveView
import com.cymezo.idpicture.view.maskEdit.Action
import java.util.regex.Pattern

class SaveOptionDialog(activity: Context, codeString: String = "") : BaseDialog(activity) {
    /**
     * Invoked only after every email field check in sendEmail passes; if it is null, a valid
     * confirm does nothing.
     */
    var sendEmailAction: ((Email) -> Unit)? = null
    var extractAction: Action? = null

    /**
     * Read each time the extraction region is shown, so a new value set before the next show
     * appears on screen.
     */
    var codeString: String = codeString

    /**
     * Holds the two option views that selectView restyles; it is filled once in onCreate.
     */
    private val views = mutableListOf<OrderSaveView>()
    /**
     * Set by selectView and read by handleConfirm; onCreate selects the extract option before any
     * click can reach handleConfirm.
     */
    private lateinit var checkedView: OrderSaveView

    private fun showExtractionRegion() {
        selectView(findViewById(R.id.extract))
        findViewById<ConstraintLayout>(R.id.emailRegion).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.extractionRegion).visibility = View.VISIBLE
        findViewById<TextView>(R.id.address).text = "https://www.pickup-site.example/withdraw/"
        findViewById<TextView>(R.id.code).text = codeString
        findViewById<TextView>(R.id.button).text = "复制网址及提取码"
        findViewById<TextView>(R.id.hint).text = "请在“电脑浏览器”中打开网址提取证件照"
    }

    private fun showEmailRegion() {
        selectView(findViewById(R.id.sendEmail))
        findViewById<ConstraintLayout>(R.id.emailRegion).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.extractionRegion).visibility = View.GONE
        findViewById<TextView>(R.id.button).text = "发送至指定邮箱"
        findViewById<TextView>(R.id.hint).text = "为了保证照片能正常发送，请输入有效的邮箱地址"
    }

    /**
     * Hides both form regions without calling selectView, so checkedView and the option styles
     * keep their previous state.
     */
    private fun showAlbumRegion() {
        findViewById<ConstraintLayout>(R.id.emailRegion).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.extractionRegion).visibility = View.GONE
        findViewById<TextView>(R.id.button).text = "保存到手机相册"
        findViewById<TextView>(R.id.hint).text = "图片已自动保存至手机\n直接保存至手机会影响照片分辨率，建议选择其它保存方式"
    }

    private fun bindClickListeners() {
        findViewById<OrderSaveView>(R.id.extract).setIconAndName(R.drawable.icon_computer_yes, "提取码提取")
        findViewById<OrderSaveView>(R.id.extract).setOnThrottledClickListener {
            showExtractionRegion()
        }

        findViewById<OrderSaveView>(R.id.sendEmail).setIconAndName(R.drawable.mail, "发送至邮箱")
        findViewById<OrderSaveView>(R.id.sendEmail).setOnThrottledClickListener {
            showEmailRegion()
        }

        // 执行当前选中的保存方式
        findViewById<TextView>(R.id.button).setOnThrottledClickListener {
            handleConfirm()
        }

        // 关闭对话框
        findViewById<ImageView>(R.id.close).setOnThrottledClickListener {
            dismiss()
        }
    }

    /**
     * Gives the chosen view the primary style and every other entry in views the gray style, so
     * exactly one option looks selected.
     */
    private fun selectView(view: OrderSaveView) {
        checkedView = view
        views.forEach { other ->
            if (view == other) other.setPrimaryStyle()
            else other.setGrayStyle()
        }
    }

    private fun sendEmail() {
        val msg = when {
            // Checks run in order and the first failure decides the toast. The address needs at
            // least one character on each side of an @, so "a@b" passes and "@b" fails. A
            // 31-character file name gets the file-name message.
            !Pattern.compile(".+@.+").matcher(findViewById<EditText>(R.id.email).text).find() -> "请输入正确的邮箱地址"
            findViewById<EditText>(R.id.file).text.length > 30 -> "文件名过长"
            findViewById<EditText>(R.id.subject).text.length > 30 -> "主题过长"
            findViewById<EditText>(R.id.content).text.length > 150 -> "内容过长"
            else -> null
        }

        if (msg == null) {
            sendEmailAction?.invoke(
                Email(
                    findViewById<EditText>(R.id.email).text.toString(),
                    findViewById<EditText>(R.id.file).text.toString(),
                    findViewById<EditText>(R.id.subject).text.toString(),
                    findViewById<EditText>(R.id.content).text.toString()
                )
            )
        } else {
            Toasts.showShort(msg)
        }
    }

    private fun handleConfirm() {
        // checkedView is compared against freshly looked-up views; if it matches neither, confirm
        // does nothing.
        when (checkedView) {
            findViewById<OrderSaveView>(R.id.extract) -> {
                extractAction?.invoke()
            }

            findViewById<OrderSaveView>(R.id.sendEmail) -> {
                sendEmail()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_team_save)
        // Both option views must be in views before showExtractionRegion runs selectView, or the
        // other option would keep its old style.
        views += findViewById<OrderSaveView>(R.id.extract)
        views += findViewById<OrderSaveView>(R.id.sendEmail)
        bindClickListeners()

        // Starts on the extraction option so that checkedView is set and the code region is
        // filled.
        showExtractionRegion()
    }

    fun showWithState(state: Boolean) {
        // Every show starts on the extraction option, whatever was selected before; the views
        // exist once show() has created the dialog.
        show()
        showExtractionRegion()
    }
}
