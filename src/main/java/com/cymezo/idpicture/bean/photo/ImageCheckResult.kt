package com.cymezo.idpicture.bean.photo

/** The compliance check of a photo against a spec: whether it passed, a summary, and each rule checked. */
data class ImageCheckResult(val message: String? = null, val passed: Boolean = false, val items: List<CheckItem> = emptyList())
