/*
 * Defines width and height bounds plus the millimetres-per-inch conversion factor.
 */
package com.cymezo.idpicture.ui.activity.spec

object SpecLimits {
    const val WIDTH_MIN = 70
    const val WIDTH_MAX = 2000
    const val HEIGHT_MIN = 100
    const val HEIGHT_MAX = 2000
    const val INCH_2_MM = 25.4f
}
