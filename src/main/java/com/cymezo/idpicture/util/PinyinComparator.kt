/*
 * Sorts country entries by letter, putting "@" before all others and "#" after them.
 */
package com.cymezo.idpicture.util

import com.cymezo.idpicture.bean.CountryListBean

class PinyinComparator : Comparator<CountryListBean> {
    override fun compare(o1: CountryListBean, o2: CountryListBean): Int {
        return when {
            "@" == o1.letter || "#" == o2.letter -> -1
            "#" == o1.letter || "@" == o2.letter -> 1
            // Any null letter returns 1, placing o1 after o2.
            o1.letter == null || o2.letter == null -> 1
            else -> o1.letter!!.compareTo(o2.letter!!)
        }
    }
}
