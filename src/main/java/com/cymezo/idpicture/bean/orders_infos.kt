package com.cymezo.idpicture.bean

data class orders_infos(val tags: List<String>? = null)
