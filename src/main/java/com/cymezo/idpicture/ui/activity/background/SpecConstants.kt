/*
 * Holds two private integer spec ids, labelled debug and release.
 */
package com.cymezo.idpicture.ui.activity.background

private const val DEBUG_SPEC = 1
private const val RELEASE_SPEC = 537
