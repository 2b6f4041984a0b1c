/*
 * Declares a file-private count limit of 16, visible only inside this file.
 */
package com.cymezo.idpicture.ui.activity.invoice

private const val MAX_COUNT = 16
