package com.cymezo.idpicture.view.maskEdit

/**
 * Progress of a background job started from a mask or backdrop screen.
 */
interface MaskEditListener {

    fun onLoading()

    fun onSuccess()

    fun onFailure()
}
