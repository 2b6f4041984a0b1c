package com.elvera.mugshot.ui.activity.preview

import android.view.View
import com.elvera.mugshot.utils.ToastUtils

internal object PrintUnsupportedListener : View.OnClickListener {
	/**
	 * Every tap only shows a fixed toast, and no print flow starts.
	 */
	override fun onClick(v: View?) {
		ToastUtils.show("暂不支持冲印")
	}
}
