/*
 * Integer codes for edit modes: LOAD is 0, NOR is 1.
 */
package com.cymezo.idpicture.ui.activity.edit

const val LOAD = 0
const val NOR = 1
