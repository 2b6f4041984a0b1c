/*
 * Declares two file-private integer item-type constants, COMMON (0) and NORMAL_ITEM (1).
 */
package com.cymezo.idpicture.ui.activity.main

private const val COMMON = 0
private const val NORMAL_ITEM = 1
