/*
 * A list of type strings together with a single type.
 */
package com.cymezo.idpicture.bean

data class OrderFeedback(
    val types: List<String>,
    val type: String
)
