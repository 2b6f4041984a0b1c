/*
 * Wraps one required name string that has no default.
 */
package com.cymezo.idpicture.bean

data class Channel(val name: String)
