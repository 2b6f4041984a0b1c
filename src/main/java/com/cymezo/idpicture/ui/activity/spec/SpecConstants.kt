/*
 * Holds a file-private count limit of five, unreachable from other files.
 */
package com.cymezo.idpicture.ui.activity.spec

private const val MAX_COUNT = 5
