/*
 * BatchUploadAdapter sends the uploaded object key with the spec to cut it to.
 */
package com.cymezo.idpicture.bean.photo

data class StorageChangeCut(
    val key: String,
    val spec: PhotoSpec?
)
