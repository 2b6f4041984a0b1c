/*
 * Holds the inputs of one print order as a data class, so its equality, hashing and copy come from
 * these fields.
 */
package com.cymezo.idpicture.bean.order

import com.cymezo.idpicture.bean.photo.Backdrop1

/**
 * Only origin_key and spec_id must be given; every other field defaults to null, or to false for
 * is_beauty.
 */
data class PrintRequest1(val backdrops: List<Backdrop1>? = null,
                         val cloth: String? = null,
                         val cloth_key: String? = null,
                         val is_beauty: Boolean = false,
                         val normal_key: String? = null,
                         val origin_key: String,
                         val spec_id: Int,
                         val extra_text: String? = null,
                         val beauty_template: String? = null,
                         val fair_level: HashMap<String, Int>? = null)
