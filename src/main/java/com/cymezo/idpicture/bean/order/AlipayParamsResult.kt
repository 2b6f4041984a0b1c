/*
 * Holds one non-null AlipayParams value as the read-only property alipay.
 */
package com.cymezo.idpicture.bean.order

class AlipayParamsResult(
    val alipay: AlipayParams
)
