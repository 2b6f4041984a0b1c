/*
 * Callbacks a screen implements to receive the loaded countries or a load error.
 */
package com.cymezo.idpicture.ui.activity.city

import com.cymezo.idpicture.bean.CountryBean
import com.cymezo.idpicture.ui.BaseView2

interface CountryView2 : BaseView2 {
    fun onCountryLoaded(country: CountryBean)

    fun onError(error: Throwable)
}
