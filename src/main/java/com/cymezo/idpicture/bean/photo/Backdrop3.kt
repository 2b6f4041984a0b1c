/*
 * Holds two required integers, R and G, plus an untyped optional name.
 */
package com.cymezo.idpicture.bean.photo

data class Backdrop3(
    val R: Int,
    val G: Int,
    val name: Any? = null
)
