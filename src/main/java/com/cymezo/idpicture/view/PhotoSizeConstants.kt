package com.cymezo.idpicture.view

/**
 * Bounds for width and height; the unit is not stated here.
 */
const val WIDTH_MIN = 70 // 最小证件照宽度
const val WIDTH_MAX = 1005 // 最大证件照宽度
const val HEIGHT_MIN = 100 // 最小证件照高度
const val HEIGHT_MAX = 1595 // 最大证件照高度
/**
 * mm = inches × 25.4, so 2 inches = 50.8 mm.
 */
const val INCH_2_MM = 25.4f  // 一英寸是25.4毫米
