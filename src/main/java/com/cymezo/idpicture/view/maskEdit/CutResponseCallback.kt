/*
 * Callback receiving either a CutResponse on success or the failure Throwable.
 */
package com.cymezo.idpicture.view.maskEdit

import com.cymezo.idpicture.bean.CutResponse

interface CutResponseCallback {
    fun onSuccess(cutResult: CutResponse)
    fun onError(e: Throwable)
}
