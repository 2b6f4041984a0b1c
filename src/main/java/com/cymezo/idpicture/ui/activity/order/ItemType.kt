/*
 * Defines three distinct integer item-type codes, 2 through 4.
 */
package com.cymezo.idpicture.ui.activity.order

const val HEADER = 2
const val EMPTY = 3
const val LoadMore = 4
