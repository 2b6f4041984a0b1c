/*
 * Two nullable lists of CountryListBean: all countries and the hot ones.
 */
package com.cymezo.idpicture.bean

data class CountryBean(
    val countries: List<CountryListBean>? = null,
    val hotCountries: List<CountryListBean>? = null
)
