/*
 * Pairs an image key with a backdrop, which BatchUploadAdapter may pass as null.
 */
package com.cymezo.idpicture.bean.photo

data class ChangeBackgroundRequest(
    val key: String,
    val backdrop: Backdrop?
)
