/*
 * Declares two file-private spec constants, debug and release, which hold the same value.
 */
package com.cymezo.idpicture.ui.activity.background

private const val DEBUG_SPEC = 537
private const val RELEASE_SPEC = 537
