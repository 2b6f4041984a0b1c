/*
 * Integer mode constants for this package, with LOAD as 0 and NOR as 1.
 */
package com.cymezo.idpicture.ui.activity.main

const val LOAD = 0
const val NOR = 1
