package com.cymezo.idpicture.bean.photo

data class ImageCheckResult(val message: String? = null)
