/*
 * Content and contact for feedback; token is a var and may be set after construction.
 */
package com.cymezo.idpicture.bean

data class Feedback(
    val content: String,
    val contact: String,
    val category_id: Int? = null,
    var token: String? = null
)
