/*
 * Nullable integer prices: base, extra, base colour and high, several with an original price
 * alongside.
 */
package com.cymezo.idpicture.bean

data class StoragePrice(
    val basePrice: Int? = null,
    val baseOriginPrice: Int? = null,
    val extraPrice: Int? = null,
    val turingOriginPrice: Int? = null,
    val baseColorPrice: Int? = null,
    val highPrice: Int? = null,
    val highOriginalPrice: Int? = null
)
