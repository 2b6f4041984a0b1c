/*
 * Holds the values for one request, such as backdrops, clothing, beauty options and extra text.
 */
package com.cymezo.idpicture.bean.order

import com.cymezo.idpicture.bean.photo.Backdrop

/**
 * Only origin_key and spec_id must be passed; every other field defaults to null or false.
 */
data class PrintRequest(
    val backdrops: List<Backdrop>? = null,
    val cloth: String? = null,
    val cloth_key: String? = null,
    val is_beauty: Boolean = false,
    val normal_key: String? = null,
    val origin_key: String,
    val spec_id: Int,
    val extra_text: String? = null,
    val beauty_template: String? = null,
    val fair_level: HashMap<String, Int>? = null
)
