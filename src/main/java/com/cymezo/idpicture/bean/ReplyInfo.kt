/*
 * The send time and subject of a sent message, with a nested list of Record entries that hold each
 * reply's time, text and URL.
 */
package com.cymezo.idpicture.bean

data class ReplyInfo(
    val sendTime: String? = null,
    val subject: String? = null,
    val records: List<Record>? = null
) {
    data class Record(
        val receiveTime: String? = null,
        val reply: String? = null,
        val url: String? = null
    )
}
