/*
 * Carries one Bitmap together with two non-null strings, key and originKey.
 */
package com.elvera.mugshot.bean

import android.graphics.Bitmap

class ImageResult(
	val image: Bitmap,
	val key: String,
	val originKey: String
)
