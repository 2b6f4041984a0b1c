/*
 * Request body for a cut. Every field is optional, and beauty and extra take any object the
 * serializer can write.
 */
package com.cymezo.idpicture.bean

data class CutRequest(
    val cutId: Int? = null,
    val specId: Int? = null,
    val height: Int? = null,
    val width: Int? = null,
    val fwKey: String? = null,
    val cutOptions: String? = null,
    val beauty: Any? = null,
    val extra: Any? = null,
    val originKey: String? = null,
    val autoColor: Boolean? = null,
    val doBeauty: Boolean? = null,
    val doRefine: Boolean? = null,
    val beautyTemplate: String? = null
)
