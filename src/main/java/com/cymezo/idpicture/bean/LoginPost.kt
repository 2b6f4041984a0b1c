/*
 * Request body: a required type plus a nullable access token and uid.
 */
package com.cymezo.idpicture.bean

data class LoginPost(
    val type: String,
    val accessToken: String?,
    val uid: String?
)
