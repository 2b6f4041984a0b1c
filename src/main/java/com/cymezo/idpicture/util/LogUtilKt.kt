/*
 * Logs any value's string form, "null" included, and returns the value unchanged.
 */
@file:JvmName("LogUtilKt")

package com.cymezo.idpicture.util

fun <T> T?.logValue(): T? {
    LogUtil.d(this.toString())
    return this
}
