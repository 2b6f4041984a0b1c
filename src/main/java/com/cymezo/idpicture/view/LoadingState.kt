/*
 * Declares a no-argument retry callback type and four integer constants, numbered 1 to 4.
 */
package com.cymezo.idpicture.view

typealias RetryListener = () -> Unit

const val NORMAL = 1
const val WHITE = 2
const val COLUTH = 3
const val TURING = 4
