/*
 * Wraps a list of Result entries, empty by default.
 */
package com.cymezo.idpicture.bean

class EmailList(val results: List<Result> = emptyList())
