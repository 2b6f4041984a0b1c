/*
 * An email send record; expanded is its only mutable field and starts false.
 */
package com.cymezo.idpicture.bean

data class Result(
    val emailSendId: Int = 0,
    val emailAddress: String? = null,
    val date: String? = null,
    val status: String? = null,
    val read: Boolean = false,
    var expanded: Boolean = false
)
