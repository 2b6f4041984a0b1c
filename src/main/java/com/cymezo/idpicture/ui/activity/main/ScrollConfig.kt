/*
 * Declares a file-private Long scroll interval of 5, visible only inside this file.
 */
package com.cymezo.idpicture.ui.activity.main

private const val SCROLL_INTERVAL = 5L
