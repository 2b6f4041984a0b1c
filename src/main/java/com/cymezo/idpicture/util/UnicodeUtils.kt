package com.cymezo.idpicture.util

object UnicodeUtils {


    fun encode(src:String) :String{
        val r = StringBuilder()
        for (i in 0 until src.length) {
            var result = Integer.toHexString(src[i].toInt())
            if(result.length == 2){
                result = "00$result"
            }
            r.append("\\u$result")
        }
        return r.toString()
    }

    fun decode(unicode: String): String {

        val string = StringBuilder()
        val hex = unicode.split("\\\\u".toRegex()).toTypedArray()

        for (i in 1 until hex.size) {

            val data = Integer.parseInt(hex[i], 16)

            string.append(data.toChar())
        }

        return string.toString()
    }
}
