/*
 * Pairs an optional message with a Result that wraps an optional Boolean.
 */
package com.cymezo.idpicture.bean.photo

data class AuditResultItem(
    val message: String? = null,
    val result: Result? = null
) {
    data class Result(val result: Boolean? = null)
}
