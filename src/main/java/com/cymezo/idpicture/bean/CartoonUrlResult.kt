/*
 * Carries a single URL string, which defaults to empty.
 */
package com.cymezo.idpicture.bean

data class CartoonUrlResult(val url: String = "")
