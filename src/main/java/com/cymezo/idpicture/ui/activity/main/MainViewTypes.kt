/*
 * View-type constants plus a private scroll interval; NORMAL and ABOVE_ITEMS share the value 3.
 */
package com.cymezo.idpicture.ui.activity.main

const val ADS = 0
const val CATEGORIES = 1
const val LOADING = 2
const val NORMAL = 3
const val ABOVE_ITEMS = 3
private const val SCROLL_INTERVAL = 5L
