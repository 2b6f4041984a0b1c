/*
 * Wraps an optional list of Gesture items, named postures.
 */
package com.cymezo.idpicture.bean.photo

data class Gestures(val postures: List<Gesture>? = null)
