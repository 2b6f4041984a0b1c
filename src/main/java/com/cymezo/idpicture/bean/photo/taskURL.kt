/*
 * Holds a URL, empty by default, and an optional task id.
 */
package com.cymezo.idpicture.bean.photo

data class taskURL(val url: String = "", val taskId: String? = null)
