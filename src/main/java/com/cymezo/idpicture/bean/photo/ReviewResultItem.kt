/*
 * Wraps an optional list of integers, named specs.
 */
package com.cymezo.idpicture.bean.photo

data class ReviewResultItem(val specs: List<Int>? = null)
