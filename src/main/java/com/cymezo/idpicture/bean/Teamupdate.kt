/*
 * One update step: an op, a path and a value, all required.
 */
package com.cymezo.idpicture.bean

data class Teamupdate(
    val op: String,
    val path: String,
    val value: String
)
