/*
 * Wraps a read-only list of Log entries; equality compares instances, since this is no data class.
 */
package com.cymezo.idpicture.bean

class PurseLogResult(
	val purseLogs: List<Log>
)
