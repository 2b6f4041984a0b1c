package com.cymezo.idpicture.view.maskEdit

/**
 * Told where the pen is while painting on a [MaskEditView], to show the area under the finger.
 */
interface OnMagnifierListener {

    /**
     * x and y are in mask pixels; scale is screen pixels per mask pixel at the current zoom.
     */
    fun onMagnify(x: Float, y: Float, scale: Float)

    /** The pen was lifted. */
    fun onMagnifyEnd()
}
