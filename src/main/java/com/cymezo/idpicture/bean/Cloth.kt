/*
 * A clothing entry: an optional image and key, plus a name.
 */
package com.cymezo.idpicture.bean

data class Cloth(
    val image: String? = null,
    val key: String? = null,
    val name: String = ""
)
