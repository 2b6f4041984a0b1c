/*
 * Callback delivering a HotVisaBean on success or the failure Throwable.
 */
package com.cymezo.idpicture.view.maskEdit

import com.cymezo.idpicture.bean.HotVisaBean

interface HotVisaCallback {
    fun onSuccess(result: HotVisaBean)
    fun onError(e: Throwable)
}
