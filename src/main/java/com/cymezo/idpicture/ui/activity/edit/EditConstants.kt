/*
 * Holds a private size constant, 2000, visible only within this file.
 */
package com.cymezo.idpicture.ui.activity.edit

private const val REQUIRED_SIZE = 2000
