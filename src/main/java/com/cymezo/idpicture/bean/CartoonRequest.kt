/*
 * Request body: an image path paired with a required style code.
 */
package com.cymezo.idpicture.bean

data class CartoonRequest(
    val imagePath: String,
    val styleCode: String
)
