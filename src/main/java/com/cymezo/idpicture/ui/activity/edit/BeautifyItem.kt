package com.cymezo.idpicture.ui.activity.edit

/**
 * One beautify entry. key is the name sent to the beauty engine ("" for a group, whose children
 * carry the keys); value is the current level, moved by the seek bar between min and max.
 */
class BeautifyItem(
    val iconRes: Int,
    val title: String,
    val key: String,
    val min: Int,
    val max: Int,
    val children: List<BeautifyItem>? = null
) {
    var value: Int = min
}
