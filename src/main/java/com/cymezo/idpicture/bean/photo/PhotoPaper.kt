/*
 * A paper's width and height with optional slots, each placed at x, y with an integer rotation;
 * every part is Serializable.
 */
package com.cymezo.idpicture.bean.photo

import java.io.Serializable

data class PhotoPaper(
    val width: Int = 0,
    val height: Int = 0,
    val slots: List<Slot>? = null
) : Serializable {
    data class Slot(
        val x: Float = 0f,
        val y: Float = 0f,
        val rotation: Int = 0
    ) : Serializable
}
