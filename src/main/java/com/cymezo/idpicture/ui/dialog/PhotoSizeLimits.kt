/*
 * Integer minimum and maximum width and height bounds, exposed to Java as static fields.
 */
@file:JvmName("PhotoSizeLimits")

package com.cymezo.idpicture.ui.dialog

const val WIDTHMM_MIN: Int = 16
const val WIDTHMM_MAX: Int = 127
const val HEIGHTMM_MIN: Int = 16
const val HEIGHTMM_MAX: Int = 89
