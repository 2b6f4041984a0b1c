/*
 * A title, description, URL and link, each nullable.
 */
package com.cymezo.idpicture.bean

data class ShareContent(
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val link: String? = null
)
