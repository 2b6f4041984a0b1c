package com.cymezo.idpicture.bean.order

/** The lottery banner images of an order's detail page: for winners, for the others, and the popup. */
data class Banners(val win: String = "", val lose: String = "", val popup: String = "")
