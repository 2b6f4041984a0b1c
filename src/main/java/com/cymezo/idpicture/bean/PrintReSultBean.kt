/*
 * An extra info string plus a mutable, nullable photo key.
 */
package com.cymezo.idpicture.bean

data class PrintReSultBean(
    val extraInfo: String = "",
    var photoKey: String? = null
)
