/*
 * Formats money amounts, dates and digit strings. Each money method either prints exactly two
 * decimals with DecimalFormat or rounds half up to two places with BigDecimal and strips trailing
 * zeros. isDateInFuture reuses convertDateFormat to turn a UTC string into local time before
 * comparing it with now.
 */
package com.cymezo.idpicture.util

import com.cymezo.idpicture.global.AppPaths
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 格式化通用模版，进行数据的格式化
 */
object FormatUtil {
    /**
     * @param price 以分为单位的价格
     * @param fixed 是否固定保留两位小数
     */
    @JvmOverloads
    fun formatCentsToYuan(price: Long, fixed: Boolean = true): String {
        return if (fixed) {
            // 分转化为元
            DecimalFormat("######0.00").format(price / 100.0)
        } else {
            // In the non-fixed path, 12300 cents becomes 123.00 and is stripped to "123", while
            // 12345 gives "123.45".
            if (price == 0L) return "0"
            return BigDecimal.valueOf(price)
                .divide(BigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString()
        }
    }

    /**
     * @param price 价格
     * @param fixed 是否固定保留两位小数
     * @param divisor 除数
     */
    @JvmOverloads
    fun formatAmount(price: Long, fixed: Boolean = true, divisor: Double): String {
        return if (fixed) {
            DecimalFormat("######0.00").format(price / divisor)
        } else {
            if (price == 0L) return "0"
            return BigDecimal.valueOf(price)
                .divide(BigDecimal(divisor), 2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString()
        }
    }

    fun convertDateFormat(src: String, srcFormat: String, dstFormat: String): String {
        val srcSdf = SimpleDateFormat(srcFormat, Locale.getDefault())
        val dstSdf = SimpleDateFormat(dstFormat, Locale.getDefault())
        val date = try {
            srcSdf.parse(src)
        } catch (e: ParseException) {
            LogUtil.d(e.localizedMessage)
            // A parse failure is logged and returned as an empty string instead of being thrown.
            return ""
        }
        return dstSdf.format(date)
    }

    @JvmOverloads
    fun join(list: List<String?>?, s: String?): String? {
        if (list == null || list.size == 0) return ""
        return buildString {
            val size = list.size
            // The separator goes only between items, so ["a","b","c"] with "," gives "a,b,c". A
            // null item or a null separator is appended as "null".
            list.forEachIndexed { index, item ->
                append(item)
                if (index < (size - 1)) {
                    append(s)
                }
            }
        }
    }

    /**
     * 将整型数字保留两位小数，返回Double类型数字
     */
    fun toFixedTwo(d: Int): Double {
        return BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    fun parseRadixNumber(num: String, radix: Int): Int {
        val chars = "0123456789ABCDEFGHIJKLMNOPQRSTUV"
        var number = 0
        for (i in 0 until num.length) {
            // Each character's index in chars is its digit value, so "1F" in radix 16 is 1*16+15 =
            // 31. A character not in chars adds -1, and Int overflow wraps silently.
            number = number * radix + chars.indexOf(num[i])
        }
        return number
    }

    /**
     * 判断日期是否在未来
     */
    @Throws(ParseException::class)
    fun isDateInFuture(date: String): Boolean {
        val sdf = SimpleDateFormat(AppPaths.TIME_LOCAL, Locale.getDefault())
        val currentDate = Date(System.currentTimeMillis())
        // A failed UTC parse yields an empty string, which is then passed to sdf.parse. Any
        // ParseException from that second parse propagates to the caller.
        return sdf.parse(convertDateFormat(date, AppPaths.TIME_UTC, AppPaths.TIME_LOCAL))
            .after(currentDate)
    }
}
