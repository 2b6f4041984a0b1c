/*
 * Type codes that AccountManager passes to RechargeListener.onResult.
 */
package com.cymezo.idpicture.util

const val REQUEST_TYPE_CONNECTION = 0
const val REQUEST_TYPE_CREATE = 1
