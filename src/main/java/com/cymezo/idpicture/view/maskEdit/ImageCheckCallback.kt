/*
 * Callback reporting an image check result or an error message string.
 */
package com.cymezo.idpicture.view.maskEdit

import com.cymezo.idpicture.bean.photo.ImageCheckResult

interface ImageCheckCallback {
    fun onSuccess(result: ImageCheckResult)
    fun onError(message: String)
}
