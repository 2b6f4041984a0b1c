package com.cymezo.idpicture.ui.dialog

import android.graphics.Bitmap
import com.cymezo.idpicture.bean.CheackParamResult

/**
 * What PhotoProcessPresenter reports: the processed photo or the error, and the parameter check.
 */
interface ProcessView {
    fun showResult(bitmap: Bitmap)

    fun showError(e: Throwable)

    fun showCheckResult(result: CheackParamResult)

    fun showCheckError(e: Throwable)
}
