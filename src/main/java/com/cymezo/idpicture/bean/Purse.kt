/*
 * A balance and id that default to 0, and an optional nickname.
 */
package com.cymezo.idpicture.bean

data class Purse(val balance: Int = 0, val id: Int = 0, val nickname: String? = null)
