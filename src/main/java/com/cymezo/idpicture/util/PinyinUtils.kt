package com.cymezo.idpicture.util

import android.icu.text.Transliterator
import android.os.Build

object PinyinUtils {

    /**
     * The pinyin of [text] without tones, e.g. "阿根廷" gives "a gen ting"; Latin letters pass
     * through. Below Android 7 (no ICU transliterator) the text comes back unchanged.
     */
    fun getPingYin(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return text
        return Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text)
    }
}
