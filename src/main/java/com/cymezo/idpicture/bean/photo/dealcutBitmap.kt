/*
 * Holds a status with an optional CutResponse, whose cutKey BatchUploadAdapter reads.
 */
package com.cymezo.idpicture.bean.photo

import com.cymezo.idpicture.bean.CutResponse

data class dealcutBitmap(
    val status: String = "",
    val cutResult: CutResponse? = null
)
