/*
 * Declares three integer view-type codes: CATEGORIES 0, ABOVE_ITEMS 1, NORMAL 2.
 */
package com.cymezo.idpicture.ui.activity.services

// 0 分类
const val CATEGORIES = 0
// 2 正常
const val NORMAL = 2
const val ABOVE_ITEMS = 1
