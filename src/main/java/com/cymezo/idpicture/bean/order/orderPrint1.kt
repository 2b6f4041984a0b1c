/*
 * Same as orderPrint, but its list holds Backdrop1 items.
 */
package com.cymezo.idpicture.bean.order

import com.cymezo.idpicture.bean.photo.Backdrop1

data class orderPrint1(var backdrops: List<Backdrop1>? = null)
