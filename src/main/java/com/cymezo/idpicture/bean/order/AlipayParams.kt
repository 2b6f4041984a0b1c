/*
 * Carries one Alipay params string, which defaults to empty.
 */
package com.cymezo.idpicture.bean.order

data class AlipayParams(val params: String = "")
