/*
 * Carries one print URL string, which defaults to empty.
 */
package com.cymezo.idpicture.bean

data class PrintingResult(val printUrl: String = "")
