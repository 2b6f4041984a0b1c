/*
 * Pairs an integer position with a Man entry, both required.
 */
package com.cymezo.idpicture.bean

data class TuringOnBack(
    val position: Int,
    val man: Man
)
