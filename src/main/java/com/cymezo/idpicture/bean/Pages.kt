/*
 * Paging figures: the current page, the page count, the page size and the total.
 */
package com.cymezo.idpicture.bean

data class Pages(
    val page: Int = 0,
    val totalPages: Int = 0,
    val pageSize: Int = 0,
    val total: Int = 0
)
