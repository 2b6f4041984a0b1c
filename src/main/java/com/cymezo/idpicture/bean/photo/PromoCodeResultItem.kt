/*
 * A code with its price, optional start and end times, and a mutable selection flag.
 */
package com.cymezo.idpicture.bean.photo

data class PromoCodeResultItem(
    val code: String? = null,
    val price: Int = 0,
    val startTime: String? = null,
    val endTime: String? = null,
    var isSelected: Boolean = false
)
