/*
 * Holds one check's optional description and whether it passed, false by default.
 */
package com.cymezo.idpicture.bean.photo

data class CheckItem(
    val description: String? = null,
    val passed: Boolean = false
)
