/*
 * Request body: a nullable spec id and a list of key strings.
 */
package com.cymezo.idpicture.bean.order

data class BatchOrderRequest(
    val specId: Int?,
    val keys: List<String>
)
