/*
 * Request body: a token, a phone number and a code, each nullable.
 */
package com.cymezo.idpicture.bean

data class PhoneRequest(
    val token: String?,
    val phone: String?,
    val code: String?
)
