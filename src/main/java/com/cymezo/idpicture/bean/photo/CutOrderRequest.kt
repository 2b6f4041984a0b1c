/*
 * Holds thirteen optional request fields. Both spec and spec_id carry a whole PhotoSpec, and
 * front_image and back_image sit beside a double_sided flag.
 */
package com.cymezo.idpicture.bean.photo

data class CutOrderRequest(
    val imagePath: String? = null,
    val imageName: String? = null,
    val colorType: Int? = null,
    val spec: PhotoSpec? = null,
    val cropFlag: Boolean? = null,
    val email: String? = null,
    val frontAddress: String? = null,
    val front_image: String? = null,
    val back_image: String? = null,
    val kind_id: Int? = null,
    val spec_id: PhotoSpec? = null,
    val double_sided: Boolean? = null,
    val phone: String? = null
)
