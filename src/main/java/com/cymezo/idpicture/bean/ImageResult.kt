package com.cymezo.idpicture.bean

import android.graphics.Bitmap

/**
 * Carries the bitmap with its key and, when known, its originKey. The defaulted fields describe a
 * saved result: its bitmap, file path, cut bitmap and whether it succeeded.
 */
class ImageResult(
	val image: Bitmap?,
	val key: String,
	val originKey: String?,
	val bitmap: Bitmap? = null,
	val path: String = "",
	val cutBitmap: Bitmap? = null,
	val isSuccess: Boolean = false,
	val url: String? = null,
	val sign: String? = null,
	val preview: Bitmap? = null,
	val mask: Bitmap? = null,
	val back: Bitmap? = null
)
