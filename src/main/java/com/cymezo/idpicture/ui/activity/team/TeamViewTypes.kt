/*
 * Declares the EMPTY and HEADER view type codes. EMPTY has the same value as USEREMPTY.
 */
package com.cymezo.idpicture.ui.activity.team

const val EMPTY = 3

const val HEADER = 4
