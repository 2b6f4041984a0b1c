/*
 * Declares a file-private size limit constant of 2000.
 */
package com.cymezo.idpicture.ui.activity.cartoon

private const val REQUIRED_SIZE = 2000
