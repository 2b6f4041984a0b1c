/*
 * Request body: address, file and subject are required; content is optional.
 */
package com.cymezo.idpicture.bean

data class Email(
    val email: String,
    val file: String,
    val subject: String,
    val content: String? = null
)
