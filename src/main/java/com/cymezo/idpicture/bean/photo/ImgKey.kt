/*
 * Wraps one image key that may be null and has no default.
 */
package com.cymezo.idpicture.bean.photo

data class ImgKey(val key: String?)
