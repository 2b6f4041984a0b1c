/*
 * Holds the pixel cap that decoded photos are scaled down to fit within.
 */
package com.cymezo.idpicture.ui.activity.spec

object SizeConstants {
    const val REQUIRED_SIZE = 2000
}
