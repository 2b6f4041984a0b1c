package com.cymezo.idpicture.bean

data class Purse(val balance: Int = 0)
