package com.cymezo.idpicture.bean.order

/** What is recorded on an order's lottery: "draw" for a draw, "share" after sharing. */
data class ShareState(val type: String = "draw")
