package com.cymezo.idpicture.bean.order

/** The lottery page's prize images and the pages its daily/weekly and mini-program prizes open. */
data class RewardUrls(
    val top: String = "",
    val weekday: String = "",
    val mini: String = "",
    val weekdayUrl: String? = null,
    val miniUrl: String? = null
)
