@file:JvmName("ClicksKt")

package com.cymezo.idpicture.util

/**
 * The id is passed as-is to Clicks.record.
 */
fun recordClick(id: String) = Clicks.record(id)
