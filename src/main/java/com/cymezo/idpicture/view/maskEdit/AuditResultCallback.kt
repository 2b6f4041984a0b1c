/*
 * Callback pair reporting either an audit result item or an error message.
 */
package com.cymezo.idpicture.view.maskEdit

import com.cymezo.idpicture.bean.photo.AuditResultItem

interface AuditResultCallback {
    fun onSuccess(result: AuditResultItem)
    fun onError(message: String)
}
