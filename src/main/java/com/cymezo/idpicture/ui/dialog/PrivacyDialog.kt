/*
 * Shows a centered modal that asks the user to agree or decline, dismissing itself and reporting
 * the choice through an OnBoolean callback. Each occurrence of a bracketed title in the content
 * text becomes a clickable, recolored span that forwards taps to a PrivacyClickListener. Listeners
 * may be set after construction, because the handlers read the fields only when tapped.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.OnBoolean
import java.util.regex.Pattern

class PrivacyDialog(val activity: BaseActivity) : Dialog(activity, R.style.normal_dialog) {


    init {
        // With no window, all layout and handler setup is skipped.
        if (window != null) {
            setContentView(R.layout.dialog_new_provision)
            ButterKnife.bind(this)

            // The layout's own text is read back and rewritten; offsets of 0 make each span cover
            // exactly the matched title.
            findViewById<TextView>(R.id.content).text = highlightMatches(
                activity, findViewById<TextView>(R.id.content).text.toString(),
                "《购卡服务协议》", "#233CFF", 0, 0
            )
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            findViewById<TextView>(R.id.content).movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.agree).setOnThrottledClickListener {
                dismiss()
                recordClick("023")
                // With no listener set, the choice is recorded but not reported.
                booleanListener?.invoke(true)
            }
            findViewById<TextView>(R.id.cancel).setOnThrottledClickListener {
                dismiss()
                recordClick("024")

                booleanListener?.invoke(false)
            }
        }
    }

    override fun show() {
        window?.run {
            setWindowAnimations(R.style.dialog_anim)
            attributes.gravity = Gravity.CENTER
        }
        super.show()
    }

    private var booleanListener: OnBoolean? = null

    private var privacyClickListener: PrivacyClickListener? = null

    fun setOnBooleanListener(listener: OnBoolean) {
        booleanListener = listener
    }

    fun setOnPrivacyClickListener(onPrivacyClickListener: PrivacyClickListener) {
        privacyClickListener = onPrivacyClickListener
    }

    /**
     * targetText is compiled as a regex, so metacharacters in it are interpreted; int widens each
     * span leftward and lastInt rightward, e.g. a match at 4..12 with int=1, lastInt=2 spans
     * 3..14.
     */
    fun highlightMatches(context: Context, text: String, targetText: String, colorHighlight: String, int: Int, lastInt: Int): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(text)
        val pattern = Pattern.compile(targetText)
        val matcher = pattern.matcher(text)
//相同文字出现第一次第二次，都会被替换
        while (matcher.find()) {
            spannableStringBuilder.setSpan(
                PrivacyLinkSpan(), matcher.start() - int, matcher.end() + lastInt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableStringBuilder
    }

    interface PrivacyClickListener {
        fun url()
    }

    /**
     * Inner class, so a click reaches whatever privacyClickListener the dialog holds at that
     * moment.
     */
    private inner class PrivacyLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            privacyClickListener?.url()
        }

        override fun updateDrawState(ds: TextPaint) {

            // Text color comes from the Primary color resource, and the underline is removed.
            ds.color = ContextCompat.getColor(context, R.color.Primary)

            ds.isUnderlineText = false
        }

    }
}
