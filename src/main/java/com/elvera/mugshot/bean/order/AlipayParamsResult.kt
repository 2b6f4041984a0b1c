/*
 * Wraps a single AlipayParams value in its alipay property.
 */
package com.elvera.mugshot.bean.order

class AlipayParamsResult(val alipay: AlipayParams)
