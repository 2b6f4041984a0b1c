/*
 * Holds one optional URL; Gestures lists these under postures.
 */
package com.cymezo.idpicture.bean.photo

data class Gesture(val url: String? = null)
