package com.cymezo.idpicture.bean

data class StoragePrice(
    val basePrice: Int? = null,
    val baseOriginPrice: Int? = null,
    val extraPrice: Int? = null,
    val turingOriginPrice: Int? = null
)
