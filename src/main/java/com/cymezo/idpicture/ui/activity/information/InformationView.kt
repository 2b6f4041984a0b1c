/*
 * Callbacks the presenter uses to report loaded articles or a failure.
 */
package com.cymezo.idpicture.ui.activity.information

import com.cymezo.idpicture.bean.Inform
import com.cymezo.idpicture.ui.BaseView2

interface InformationView : BaseView2 {

	fun showInform(invoice: Inform)
	fun showError(e: Throwable)
}
