/*
 * Wraps a PhotoSpec list that is empty, not null, by default.
 */
package com.cymezo.idpicture.bean.photo

data class Specs(val specs: List<PhotoSpec> = emptyList())
