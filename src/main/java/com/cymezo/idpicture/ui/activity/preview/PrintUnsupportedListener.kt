/*
 * Click listener that answers any print request with only a short toast.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.util.Toasts

internal object PrintUnsupportedListener : View.OnClickListener {
	override fun onClick(v: View?) {
		Toasts.showShort("暂不支持冲印")
	}
}
