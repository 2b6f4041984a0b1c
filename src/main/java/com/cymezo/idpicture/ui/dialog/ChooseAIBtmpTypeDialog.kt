/*
 * Full-screen popup that lets the user choose between a taken photo and an optional AI-processed
 * bitmap. Tapping an image sends its index to the registered listener. Tapping the root layout or
 * pressing back sends a cancel. The listener is read only when a tap happens, so it must be set
 * before the user interacts, or taps go unreported.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView

class ChooseAIBtmpTypeDialog(
    context: Context,
    val albmp: Bitmap? = null,
    val takebmp: Bitmap
) :
    FullScreenPopupView(context) {

    /**
     * Null until setOnChoosedListener is called, and every callback is skipped while it is null.
     */
    private var mListener: OnChooseListener? = null

    override fun onBackPressed(): Boolean {
        mListener?.onCancel();
        return super.onBackPressed()
    }

    override fun onCreate() {
        super.onCreate()
        // Makes the shadow transparent through a static XPopup setter, so the change also reaches
        // other popups.
        XPopup.setShadowBgColor(Color.parseColor("#00000000"))
        if (albmp != null) {
            findViewById<ImageView>(R.id.Aiimg).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.Aiimg).setImageBitmap(albmp)
        } else {
            findViewById<ImageView>(R.id.Aiimg).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.takeimg).setImageBitmap(takebmp)
        // A GONE view gets no taps, so choice 0 can only be made when albmp is present.
        findViewById<ImageView>(R.id.Aiimg).setOnThrottledClickListener {
            mListener?.onChoose(0)
        }
        findViewById<ImageView>(R.id.takeimg).setOnThrottledClickListener {
            mListener?.onChoose(1)
        }

        findViewById<ConstraintLayout>(R.id.root).setOnThrottledClickListener {
            mListener?.onCancel()
            dialog.dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_aibmp_type_layout
    }

    fun setOnChoosedListener(listener: OnChooseListener) {
        mListener = listener
    }

    override fun onShow() {
        super.onShow()

    }

    override fun onDismiss() {
        super.onDismiss()

    }

    interface OnChooseListener {
        fun onChoose(type: Int) //0:AI ; 1 :普通照片
        fun onCancel()
    }
}
