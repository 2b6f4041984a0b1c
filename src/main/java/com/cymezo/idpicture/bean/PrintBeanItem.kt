/*
 * Print layout settings: photo width and height, overall width and height, rotation and row-first
 * flags, a custom flag, and optional overrides for columns, rows, number and copies.
 */
package com.cymezo.idpicture.bean

data class PrintBeanItem(
    val colsOverride: Int? = null,
    val rowsOverride: Int? = null,
    val isRotated: Boolean = false,
    val isRowFirst: Boolean = false,
    val photoHeight: Int = 0,
    val photoWidth: Int = 0,
    val isCustom: Boolean = false,
    val number: Int? = null,
    val copies: Int? = null,
    val width: Int = 0,
    val height: Int = 0
)
