/*
 * Declares the public package-level integer constant NORMAL with the value 2.
 */
package com.cymezo.idpicture.ui.activity.invoice

const val NORMAL = 2
