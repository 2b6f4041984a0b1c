/*
 * Carries two Android Bitmaps, backImage and maskImage, together as one returned value.
 */
package com.elvera.mugshot.bean

import android.graphics.Bitmap

class ImageQQResult(
	val backImage: Bitmap,
	val maskImage: Bitmap
)
