package com.cymezo.idpicture.bean

data class orders_infos(
    val tags: List<String>? = null,
    val caption: String? = null,
    val imageUrl: String? = null
)
