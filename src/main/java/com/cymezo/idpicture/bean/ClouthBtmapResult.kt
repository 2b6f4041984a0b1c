/*
 * Carries one path string, which defaults to empty.
 */
package com.cymezo.idpicture.bean

data class ClouthBtmapResult(val path: String = "")
