/*
 * Wraps one optional, mutable list of Backdrop, null by default.
 */
package com.cymezo.idpicture.bean.order

import com.cymezo.idpicture.bean.photo.Backdrop

data class orderPrint(var backdrops: List<Backdrop>? = null)
