package com.cymezo.idpicture.view

import android.graphics.Typeface

/**
 * The text of a text sticker with its colour, size in pixels and typeface (null for the default).
 */
class StickerText(val text: String, val color: Int, val size: Float, val typeface: Typeface?)
