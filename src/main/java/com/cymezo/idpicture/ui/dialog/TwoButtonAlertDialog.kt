/*
 * Builds a modal alert dialog that must have a title and has positive and negative buttons, which
 * fall back to the platform OK and Cancel labels. The Builder creates a single dialog up front,
 * its chained setters change that instance directly, and create() checks the title and fills in
 * any missing button before returning it. Button text colors are kept on the dialog and applied
 * only when it is shown. Every button click runs the optional Action and then reports the click to
 * the Sensors Data tracking helper.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.view.maskEdit.Action
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class TwoButtonAlertDialog private constructor(context: Context) : AlertDialog(context) {

    /**
     * Read in show(); both colors default to the same text color until the Builder overrides them.
     */
    private var okButtonColor: Int = context.getColorCompat(R.color.Text_1)

    private var cancelButtonColor: Int = context.getColorCompat(R.color.Text_1)


    /**
     * Colors are applied after super.show() because AlertDialog creates its button views only when
     * the dialog is first shown, so getButton would find nothing earlier.
     */
    override fun show() {
        super.show()
        getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(okButtonColor)
        getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelButtonColor)
    }

    /**
     * When needCancelButton is false, setNegativeButton ignores its arguments, so no negative
     * button is added, even by create().
     */
    class Builder @JvmOverloads constructor(private val context: Context, private val needCancelButton: Boolean = true) {
        private val twoButtonAlertDialog: TwoButtonAlertDialog = TwoButtonAlertDialog(context)
        private var titleIsSet: Boolean = false
        private var cancelIsSet: Boolean = false
        private var okIsSet: Boolean = false

        init {
            // Makes the dialog non-cancelable by default, so back presses do not close it unless
            // setCancelable(true) is called later.
            twoButtonAlertDialog.setCancelable(false)
        }

        /**
         * A null text falls back to the platform Cancel string, and a null action still dismisses
         * the dialog and records the click.
         */
        fun setNegativeButton(text: String?, action: Action?): Builder {
            if (needCancelButton) {
                cancelIsSet = true
                twoButtonAlertDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    text ?: context.getString(android.R.string.cancel),
                    createClickListener(action)
                )
            }
            return this
        }

        fun setPositiveButton(text: String?, action: Action?): Builder {
            okIsSet = true
            twoButtonAlertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                text ?: context.getString(android.R.string.ok),
                createClickListener(action)
            )
            return this
        }

        fun setTitle(title: String): Builder {
            titleIsSet = true
            twoButtonAlertDialog.setTitle(title)
            return this
        }

        fun setMessage(message: String?): Builder {
            twoButtonAlertDialog.setMessage(message)
            return this
        }

        /**
         * Every call returns the same dialog instance, so calling create() twice yields one shared
         * object.
         */
        fun create(): TwoButtonAlertDialog {
            if (!titleIsSet) {
                throw IllegalArgumentException("title not set")
            }
            if (!okIsSet) {
                // Passing nulls gives the default OK label with no action, while the click is
                // still tracked.
                setPositiveButton(null, null)
            }
            if (!cancelIsSet) {
                setNegativeButton(null, null)
            }
            return twoButtonAlertDialog
        }

        /**
         * Set whether the dialog is cancelable or not.  Default is false.
         */
        fun setCancelable(cancelable: Boolean): Builder {
            twoButtonAlertDialog.setCancelable(cancelable)
            return this
        }

        /**
         * Sets whether the dialog is canceled when touched outside the window's
         * bounds. If setting to true, the dialog is set to be cancelable if not
         * already set.
         *
         * @param canceledOnTouchOutside Whether the dialog should be canceled when touched outside the window.
         */
        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            twoButtonAlertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            return this
        }

        /**
         * Only stored here; it takes effect on the next show().
         */
        fun setCancelButtonColor(@ColorInt color: Int): Builder {
            twoButtonAlertDialog.cancelButtonColor = color
            return this
        }

        fun setOkButtonColor(@ColorInt color: Int): Builder {
            twoButtonAlertDialog.okButtonColor = color
            return this
        }

        private fun createClickListener(action: Action?): DialogInterface.OnClickListener {
            return DialogInterface.OnClickListener { dialog, which -> onButtonClick(action, dialog, which) }
        }

        @SensorsDataInstrumented
        private fun onButtonClick(action: Action?, dialog: DialogInterface, which: Int) {
            // The caller's action runs before the tracking call, so an exception thrown by the
            // action means the click is not recorded.
            action?.invoke()
            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
        }

    }
}
