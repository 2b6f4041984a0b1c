/*
 * Defines the callbacks that the background screen's view must implement: a presenter hands it a
 * cut result, a print result with its original key, or an error.
 */
package com.cymezo.idpicture.ui.activity.background

import com.cymezo.idpicture.bean.PrintResult
import com.cymezo.idpicture.bean.photo.CutResult
import com.cymezo.idpicture.ui.BaseView2

interface BackgroundView : BaseView2 {

    fun showCutResult(cutresult: CutResult)

    fun showPrintResult(printResult: PrintResult, oringinkey: String)

    fun showError(e: Throwable)
}
