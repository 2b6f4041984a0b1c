/*
 * Loads the visa country list through the view's network service, maps the response body and HTTP
 * errors, and reports the result or the failure back to the view.
 */
package com.cymezo.idpicture.ui.activity.city

import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2

class CountryPresenter2 : BasePresenter2<CountryView2>() {
    fun loadCountries() {
        // Nothing is requested while no view is attached, and the subscription is kept in
        // disposables.
        view?.let {
            disposables.add(
                    it.networkService.getVisaCountry()
                            .map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .subscribe(
                                    {
                                        // The view is read again when the result arrives, so a
                                        // view detached by then gets no callback.
                                        view?.onCountryLoaded(it)
                                    },
                                    {
                                        view?.onError(it)
                                    }
                            )
            )
        }
    }
}
