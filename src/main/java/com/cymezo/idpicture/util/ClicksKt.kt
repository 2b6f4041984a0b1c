@file:JvmName("ClicksKt")

package com.cymezo.idpicture.util

/**
 * The receiver string is passed as-is to Clicks.record.
 */
fun String.recordClick() = Clicks.record(this)
